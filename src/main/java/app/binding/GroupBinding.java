/*
 * Gives the list code typed fields for one category row instead of repeated id lookups. Both
 * inflate overloads build the row from R.layout.group and pass its root to bind. bind finds the
 * five children in field order and wraps them in a holder whose fields cannot be reassigned. If a
 * child is absent, it throws and names the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.midatec.move_sdcard.R;

/**
 * Views of R.layout.group, the category row of the scanning list. The ids match the field names.
 */
public final class GroupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView groupIcon;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView itemCountText;

  @NonNull
  public final ImageView folderImage;

  @NonNull
  public final CheckBox multiselectCheckbox;

  /**
   * Private, so each instance comes from bind after all five views have passed the null check.
   */
  private GroupBinding(@NonNull LinearLayout rootView, @NonNull ImageView groupIcon,
      @NonNull TextView nameText, @NonNull TextView itemCountText, @NonNull ImageView folderImage,
      @NonNull CheckBox multiselectCheckbox) {
    this.rootView = rootView;
    this.groupIcon = groupIcon;
    this.nameText = nameText;
    this.itemCountText = itemCountText;
    this.folderImage = folderImage;
    this.multiselectCheckbox = multiselectCheckbox;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes produce no LayoutParams; the row gets them
    // from whatever ViewGroup it is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the row itself: parent only supplies its LayoutParams type, and
    // addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.group, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    // Each failed lookup breaks out to the throw below with id still holding the failed lookup. If
    // both groupIcon and nameText are missing, only groupIcon is reported.
    missingId: {
      id = R.id.groupIcon;
      ImageView groupIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.itemCountText;
      TextView itemCountText = ViewBindings.findChildViewById(rootView, id);
      if (itemCountText == null) {
        break missingId;
      }

      id = R.id.folderImage;
      ImageView folderImage = ViewBindings.findChildViewById(rootView, id);
      if (folderImage == null) {
        break missingId;
      }

      id = R.id.multiselectCheckbox;
      CheckBox multiselectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (multiselectCheckbox == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new GroupBinding((LinearLayout) rootView, groupIcon, nameText, itemCountText,
          folderImage, multiselectCheckbox);
    }
    // getResourceName gives the package:id/name form, so the message names the view instead of a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
