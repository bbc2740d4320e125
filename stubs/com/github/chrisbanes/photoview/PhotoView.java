// Stand-in for the PhotoView library (not served here): a plain image view that reports taps, without zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/** A click (a tap, or performClick()) calls the view-tap listener at the last touch point, else the centre. */
public class PhotoView extends AppCompatImageView {
    private float lastX = -1f;
    private float lastY = -1f;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(v -> {
            float x = lastX >= 0f ? lastX : getWidth() / 2f;
            float y = lastY >= 0f ? lastY : getHeight() / 2f;
            lastX = -1f;
            lastY = -1f;
            listener.onViewTap(v, x, y);
        });
    }
}
