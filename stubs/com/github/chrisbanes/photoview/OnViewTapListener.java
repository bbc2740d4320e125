// Stand-in for the PhotoView library (not served here): a plain image view that reports taps, without zoom.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
