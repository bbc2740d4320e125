package com.zalsafen.cattools.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SquareConstraintLayout extends ConstraintLayout {
  public SquareConstraintLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Same rule as SquareImageView: the width spec sets both dimensions.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
