/*
 * Binds the toolbar_recycler layout to eleven child views under a ConstraintLayout root. They
 * include a RecyclerView, a toolbar, a progress bar, and header, content, empty and footer
 * sections. The no-parent inflate defers to the full inflate, which inflates
 * R.layout.toolbar_recycler, adds the root to parent only when the flag is set, and hands it to
 * bind. bind resolves the children in a fixed order and either constructs the binding with every
 * field set or throws, naming the first absent id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.zalsafen.cattools.ui.SquareImageView;

public final class ToolbarRecyclerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final SquareImageView coverImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SquareImageView thumbnailImage;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Assigns each parameter to its field once. The fields are final, so a binding always refers to
   * the views bind found.
   */
  private ToolbarRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull ConstraintLayout emptyLayout, @NonNull SquareImageView coverImage,
      @NonNull TextView titleText, @NonNull ProgressBar progressBar,
      @NonNull SquareImageView thumbnailImage, @NonNull ConstraintLayout footerLayout,
      @NonNull TextView footerText, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.contentLayout = contentLayout;
    this.emptyLayout = emptyLayout;
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.thumbnailImage = thumbnailImage;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached; the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the inflated root. Passing parent still lets
    // the root's layout_ attributes become layout params of the parent's type.
    View root = inflater.inflate(R.layout.toolbar_recycler, parent, false);
    if (attachToParent) {
      // Added after inflation so parent gains exactly one child. This path requires a non-null
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarRecyclerBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      id = R.id.headerLayout;
      // findChildViewById walks rootView's children and searches within them, returning null when
      // no descendant has the id.
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.emptyImage;
      // coverImage and titleText take the emptyImage and emptyText ids. thumbnailImage,
      // footerLayout and footerText below take initBtn, init_layout and init_text.
      SquareImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.progressLoading;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.initBtn;
      SquareImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.init_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.init_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // A view under R.id.recyclerView that is not a RecyclerView throws ClassCastException at
      // this assignment instead of giving null.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.listToolbar;
      // toolbar is read from R.id.listToolbar, not R.id.toolbar.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups are non-null. The root cast requires the layout root
      // to be a ConstraintLayout.
      return new ToolbarRecyclerBinding((ConstraintLayout) rootView, headerLayout, contentLayout,
          emptyLayout, coverImage, titleText, progressBar, thumbnailImage, footerLayout, footerText,
          recyclerView, toolbar);
    }
    // Example: a layout lacking both progressLoading and listToolbar reports only progressLoading,
    // because it is looked up first and the block exits there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
