package com.zalsafen.cattools.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class SquareImageView extends AppCompatImageView {
  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Uses the width spec for both dimensions to keep the view square.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height spec is discarded, so the height is resolved from the width constraint alone.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
