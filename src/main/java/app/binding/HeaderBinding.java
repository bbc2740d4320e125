package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.midatec.move_sdcard.R;

/**
 * Views of R.layout.header, the storage usage header of the scanning list. progressLayout is the
 * SD card row, holding sizeText and sizeProgress; spaceText and spaceProgress show internal
 * storage. The ids match the field names.
 */
public final class HeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView spaceText;

  @NonNull
  public final ProgressBar spaceProgress;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final ProgressBar sizeProgress;

  private HeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView spaceText,
      @NonNull ProgressBar spaceProgress, @NonNull LinearLayout progressLayout,
      @NonNull TextView sizeText, @NonNull ProgressBar sizeProgress) {
    this.rootView = rootView;
    this.spaceText = spaceText;
    this.spaceProgress = spaceProgress;
    this.progressLayout = progressLayout;
    this.sizeText = sizeText;
    this.sizeProgress = sizeProgress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.header, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      id = R.id.spaceText;
      TextView spaceText = ViewBindings.findChildViewById(rootView, id);
      if (spaceText == null) {
        break missingId;
      }

      id = R.id.spaceProgress;
      ProgressBar spaceProgress = ViewBindings.findChildViewById(rootView, id);
      if (spaceProgress == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.sizeText;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.sizeProgress;
      ProgressBar sizeProgress = ViewBindings.findChildViewById(rootView, id);
      if (sizeProgress == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new HeaderBinding((LinearLayout) rootView, spaceText, spaceProgress, progressLayout,
          sizeText, sizeProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
