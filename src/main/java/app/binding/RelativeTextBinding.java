/*
 * Binds the relative_text layout to a RelativeLayout container and three text views under a
 * ConstraintLayout root. inflate creates the tree from R.layout.relative_text and, when
 * attachToParent is set, adds it to parent before binding. bind does the lookups and constructs
 * the object. Children are resolved in a fixed order, and the first one not found aborts
 * construction with a NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class RelativeTextBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final AppCompatTextView actionText;

  /**
   * Private so instances only come from bind, which has checked every argument for null before
   * calling.
   */
  private RelativeTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout container, @NonNull AppCompatTextView titleText,
      @NonNull TextView subtitleText, @NonNull AppCompatTextView actionText) {
    this.rootView = rootView;
    this.container = container;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call because with attachToRoot true the inflater
    // returns parent rather than the new root, and bind needs the root.
    View root = inflater.inflate(R.layout.relative_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeTextBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      id = R.id.alarm;
      // container is bound to R.id.alarm, titleText to R.id.bookmark, subtitleText to
      // R.id.callList and actionText to R.id.mine.
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.bookmark;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.callList;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.mine;
      AppCompatTextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The cast assumes the root of relative_text is a ConstraintLayout. Calling bind on a view
      // from another layout fails here or at an earlier lookup.
      return new RelativeTextBinding((ConstraintLayout) rootView, container, titleText,
          subtitleText, actionText);
    }
    // id holds whichever lookup broke out, e.g. R.id.callList when alarm and bookmark exist but
    // callList does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
