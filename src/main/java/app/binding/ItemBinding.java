/*
 * Holds typed references to the views of one file row. inflate builds the row from R.layout.item
 * and hands its root to bind. bind looks up six children in field order, from iconImg to
 * multiselectCheckbox, and either returns a holder with fields that cannot be reassigned or throws
 * naming the first one absent. getRoot returns the row's LinearLayout for the caller to show or
 * add to a list.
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
 * Views of R.layout.item, the file row of the scanning list. The ids match the field names.
 */
public final class ItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImg;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView pathText;

  @NonNull
  public final TextView mimeText;

  @NonNull
  public final CheckBox multiselectCheckbox;

  /**
   * Private, so every instance comes through bind after each of the six views has been found.
   */
  private ItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImg,
      @NonNull ImageView playIcon, @NonNull TextView titleText, @NonNull TextView pathText,
      @NonNull TextView mimeText, @NonNull CheckBox multiselectCheckbox) {
    this.rootView = rootView;
    this.iconImg = iconImg;
    this.playIcon = playIcon;
    this.titleText = titleText;
    this.pathText = pathText;
    this.mimeText = mimeText;
    this.multiselectCheckbox = multiselectCheckbox;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_ attributes yield no LayoutParams until the row is
    // added to a ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached; parent only shapes the LayoutParams, and attaching, when
    // requested, happens through addView below.
    View root = inflater.inflate(R.layout.item, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    // A failed lookup leaves this labelled block early with id naming that lookup. For example, if
    // only mimeText is missing, the four lookups before it succeed and the message names mimeText.
    missingId: {
      id = R.id.iconImg;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.pathText;
      TextView pathText = ViewBindings.findChildViewById(rootView, id);
      if (pathText == null) {
        break missingId;
      }

      id = R.id.mimeText;
      TextView mimeText = ViewBindings.findChildViewById(rootView, id);
      if (mimeText == null) {
        break missingId;
      }

      id = R.id.multiselectCheckbox;
      CheckBox multiselectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (multiselectCheckbox == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemBinding((LinearLayout) rootView, iconImg, playIcon, titleText, pathText,
          mimeText, multiselectCheckbox);
    }
    // Turns the numeric id into its package:id/name form so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
