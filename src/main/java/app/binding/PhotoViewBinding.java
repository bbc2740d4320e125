/*
 * Binds the photoview layout to a PhotoView, a ProgressBar and a Toolbar under a ConstraintLayout
 * root. inflate builds the tree from R.layout.photoview, adds it to parent only when asked, and
 * returns bind(root). bind may also wrap an already inflated view. A binding exists only if all
 * three children were found; otherwise bind throws with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

public final class PhotoViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  private PhotoViewBinding(@NonNull ConstraintLayout rootView, @NonNull PhotoView photoView,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.photoView = photoView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photoview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoViewBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      id = R.id.cover;
      // photoView comes from R.id.cover and progressBar below from R.id.locale. The layout must
      // define these ids; the field names play no part in the lookup.
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.locale;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast and the three typed lookups must all match the layout, or a
      // ClassCastException is thrown instead of the missing-view error.
      return new PhotoViewBinding((ConstraintLayout) rootView, photoView, progressBar, toolbar);
    }
    // Example: with cover and locale present but no toolbar, id equals R.id.toolbar and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
