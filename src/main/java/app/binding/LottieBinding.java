/*
 * Exposes the lottie layout as typed fields under a ConstraintLayout root: header and footer
 * LinearLayouts, a LottieAnimationView, title and subtitle texts, a progress bar, a toolbar and a
 * footer text. The no-parent inflate delegates to the full inflate, which inflates R.layout.lottie
 * and hands the root to bind. bind resolves eight children in sequence. The first null stops the
 * sequence and becomes the reported id, so a binding object never holds a null field. The fields
 * are final and public, so callers read the views directly but cannot replace them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieBinding {
  /**
   * Private and reached through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView footerText;

  private LottieBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull LottieAnimationView animationView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull LinearLayout footerLayout, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.animationView = animationView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, the only combination in which a null parent
    // is allowed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LottieBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets parent only so the root's layout_width and layout_height resolve against
    // it; attaching waits for the flag check.
    View root = inflater.inflate(R.layout.lottie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      id = R.id.headerLayout;
      // Each lookup searches only rootView's descendants, so a view with the same id elsewhere in
      // the window is not picked up.
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      // progressBar is read from R.id.progressIndicator. A view of another type under that id
      // throws ClassCastException here rather than giving null.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // All eight lookups succeeded. The argument order must match the constructor parameters,
      // several of which share the TextView type and could be swapped without a compile error.
      return new LottieBinding((ConstraintLayout) rootView, headerLayout, animationView, titleText,
          subtitleText, progressBar, toolbar, footerLayout, footerText);
    }
    // The message uses the full resource name. For example, a layout without the toolbar yields
    // "Missing required view with ID: " followed by the toolbar id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
