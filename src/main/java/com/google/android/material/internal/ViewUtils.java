/*
 * Static helpers for Android views: showing the soft keyboard, summing the elevation of a view's
 * ancestors, reading a background's default color, checking layout direction, converting units and
 * mapping integer codes to blend modes. The insets support records a view's padding once, then
 * gives each insets callback a fresh copy of it, so a listener can add insets to the original
 * padding instead of to padding changed by an earlier pass. Insets are requested at once if the
 * view is attached, otherwise on its first attach.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.drawable.DrawableUtils;

public abstract class ViewUtils {

  /**
   * Focus is requested now, but the keyboard call is posted to the view's message queue, so it
   * runs after the work already running on that thread has finished.
   */
  public static void requestFocusAndShowKeyboard(View view, final boolean animated) {
    view.requestFocus();
    view.post(() -> showKeyboard(view, animated));
  }

  public static void showKeyboard(View view, boolean animated) {
    // With animation, the insets controller is tried first and the method returns once it is asked
    // to show the IME type; without animation, or with no controller, it falls back to
    // InputMethodManager.
    if (animated) {
      WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(view);
      if (controller != null) {
        controller.show(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    getInputMethodManager(view).showSoftInput(view, 1);
  }

  private static InputMethodManager getInputMethodManager(View view) {
    return (InputMethodManager) ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
  }

  /**
   * Walks up the parent chain while each parent is a View and adds up their elevations, leaving
   * out the view's own elevation. For example, parents at 2 and 4 give 6, and a view with no
   * parent gives 0.
   */
  public static float getAccumulatedElevation(View view) {
    float elevation = 0.0f;
    ViewParent parent = view.getParent();
    while (parent instanceof View) {
      View parentView = (View) parent;
      elevation = elevation + ViewCompat.getElevation(parentView);
      parent = parentView.getParent();
    }
    return elevation;
  }

  /**
   * Returns null when the background yields no ColorStateList. Otherwise only the default color is
   * returned and state-specific colors are ignored; the boxed Integer is what lets null mean
   * "none".
   */
  public static Integer getBackgroundColor(View view) {
    ColorStateList bgColor = DrawableUtils.getColorStateListOrNull(view.getBackground());
    if (bgColor != null) {
      return bgColor.getDefaultColor();
    }
    return null;
  }

  public static boolean isLayoutRtl(View view) {
    return ViewCompat.getLayoutDirection(view) == 1;
  }

  public static float dpToPx(Context context, int dp) {
    // Scales the value by the unit code and the current display metrics.
    return TypedValue.applyDimension(1, (float) dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Only six codes are mapped, for example 14 gives MULTIPLY; any other code, negative ones
   * included, returns defaultMode unchanged, even if it is null.
   */
  public static PorterDuff.Mode toPorterDuffMode(int mode, PorterDuff.Mode defaultMode) {
    switch (mode) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  public interface InsetsListener {
    WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets, RelativePadding relativePadding);
  }

  public static void applyInsetsListener(final View view, final InsetsListener insetsListener) {
    // The padding snapshot is taken once, when the listener is set, and is never updated
    // afterwards.
    final RelativePadding initialPadding =
        new RelativePadding(
            ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
    ViewCompat.setOnApplyWindowInsetsListener(
        view,
        new OnApplyWindowInsetsListener() {
          @Override
          public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            // Each dispatch gets a new copy, so changes a listener makes to the padding it
            // receives do not build up across repeated insets passes.
            return insetsListener.onApplyInsets(v, insets, new RelativePadding(initialPadding));
          }
        });
    requestApplyInsetsWhenAttached(view);
  }

  /**
   * Mutable padding held as start and end instead of left and right, so the values follow layout
   * direction.
   */
  public static class RelativePadding {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public RelativePadding(int start, int top, int end, int bottom) {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    public RelativePadding(RelativePadding other) {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }
  }

  public static void requestApplyInsetsWhenAttached(View view) {
    if (ViewCompat.isAttachedToWindow(view)) {
      ViewCompat.requestApplyInsets(view);
    } else {
      // Not attached yet, so the request waits for the first attach; the detach callback does
      // nothing.
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              // The listener removes itself, so later re-attaches do not trigger more requests.
              v.removeOnAttachStateChangeListener(this);
              ViewCompat.requestApplyInsets(view);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
          });
    }
  }
}
