/*
 * Binds the square_card layout, whose root is a SquareConstraintLayout, to three image views and a
 * label text. inflate creates the tree from R.layout.square_card, attaches it only when asked, and
 * returns bind(root). Unlike the other fields, content is not looked up: it is the root view
 * itself, so getRoot() and content return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.zalsafen.cattools.ui.SquareConstraintLayout;

public final class SquareCardBinding {
  @NonNull
  private final SquareConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final AppCompatImageView rightIcon;

  /**
   * The same object as rootView, assigned in bind without a lookup.
   */
  @NonNull
  public final SquareConstraintLayout content;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final AppCompatImageView badgeIcon;

  private SquareCardBinding(@NonNull SquareConstraintLayout rootView,
      @NonNull AppCompatImageView leftIcon, @NonNull AppCompatImageView rightIcon,
      @NonNull SquareConstraintLayout content, @NonNull TextView labelText,
      @NonNull AppCompatImageView badgeIcon) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.content = content;
    this.labelText = labelText;
    this.badgeIcon = badgeIcon;
  }

  @NonNull
  public SquareConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only uses parent for layout params here. attachToParent true requires a
    // non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.square_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareCardBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      // leftIcon comes from R.id.thumbnail, and badgeIcon below from R.id.topright.
      id = R.id.thumbnail;
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // No lookup and no id update: findChildViewById does not match the root itself, so the root
      // is cast directly. A root that is not a SquareConstraintLayout throws ClassCastException
      // here, not the missing-view error.
      SquareConstraintLayout content = (SquareConstraintLayout) rootView;

      id = R.id.nameText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.topright;
      AppCompatImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      return new SquareCardBinding((SquareConstraintLayout) rootView, leftIcon, rightIcon, content,
          labelText, badgeIcon);
    }
    // id can only be thumbnail, rightIcon, nameText or topright here, since assigning content
    // never breaks out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
