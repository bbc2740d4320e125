/*
 * Binds the ripple layout to nineteen public view fields plus the private ConstraintLayout root.
 * The fields cover header, info, status, empty, ripple and footer sections, an ExpandableListView,
 * a RippleBackground and a toolbar. inflate builds the tree from R.layout.ripple and passes its
 * root to bind, which resolves the nineteen children one after another. The first child not found
 * stops the sequence and is reported by resource name, so a completed binding holds no null field.
 * Several field names differ from the ids they are read from; the layout must define the ids used
 * in bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zalsafen.cattools.ui.SquareImageView;
import com.midatec.move_sdcard.helper.RippleBackground;

public final class RippleBinding {
  /**
   * Private; getRoot exposes it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout listHeader;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final ConstraintLayout statusLayout;

  @NonNull
  public final SquareImageView statusImage;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ExpandableListView expandableList;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final SquareImageView emptyImage;

  @NonNull
  public final ConstraintLayout rippleLayout;

  @NonNull
  public final TextView rippleText;

  @NonNull
  public final ImageView rippleIcon;

  @NonNull
  public final RippleBackground rippleBackground;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * Takes nineteen child parameters in a fixed order. Several share a type (TextView,
   * ConstraintLayout, SquareImageView), so reordering them here or in the call in bind still
   * compiles but assigns views to the wrong fields.
   */
  private RippleBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout listHeader,
      @NonNull ConstraintLayout infoLayout, @NonNull TextView infoTitle,
      @NonNull ConstraintLayout statusLayout, @NonNull SquareImageView statusImage,
      @NonNull TextView statusText, @NonNull ExpandableListView expandableList,
      @NonNull ConstraintLayout emptyLayout, @NonNull TextView emptyText,
      @NonNull SquareImageView emptyImage, @NonNull ConstraintLayout rippleLayout,
      @NonNull TextView rippleText, @NonNull ImageView rippleIcon,
      @NonNull RippleBackground rippleBackground, @NonNull TextView actionText,
      @NonNull Toolbar toolbar, @NonNull TextView subtitleText, @NonNull TextView footerText,
      @NonNull ConstraintLayout footerLayout) {
    this.rootView = rootView;
    this.listHeader = listHeader;
    this.infoLayout = infoLayout;
    this.infoTitle = infoTitle;
    this.statusLayout = statusLayout;
    this.statusImage = statusImage;
    this.statusText = statusText;
    this.expandableList = expandableList;
    this.emptyLayout = emptyLayout;
    this.emptyText = emptyText;
    this.emptyImage = emptyImage;
    this.rippleLayout = rippleLayout;
    this.rippleText = rippleText;
    this.rippleIcon = rippleIcon;
    this.rippleBackground = rippleBackground;
    this.actionText = actionText;
    this.toolbar = toolbar;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
    this.footerLayout = footerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RippleBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the root's layout_ attributes from the XML get no container
    // to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RippleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the inflater returns the new root itself, which bind needs; with
    // true it would return parent instead.
    View root = inflater.inflate(R.layout.ripple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RippleBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      id = R.id.headerLayout;
      LinearLayout listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.infoTitle;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      // statusLayout, statusImage and statusText are read from the emptyLayout, emptyImage and
      // emptyText ids. The emptyLayout field, further down, is filled from R.id.header.
      id = R.id.emptyLayout;
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.emptyImage;
      SquareImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.expandableList;
      ExpandableListView expandableList = ViewBindings.findChildViewById(rootView, id);
      if (expandableList == null) {
        break missingId;
      }

      // emptyLayout comes from R.id.header. The emptyText and emptyImage fields below are read
      // from R.id.infoText and R.id.initBtn.
      id = R.id.header;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.initBtn;
      SquareImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.init_layout;
      ConstraintLayout rippleLayout = ViewBindings.findChildViewById(rootView, id);
      if (rippleLayout == null) {
        break missingId;
      }

      id = R.id.init_text;
      TextView rippleText = ViewBindings.findChildViewById(rootView, id);
      if (rippleText == null) {
        break missingId;
      }

      id = R.id.init_vw;
      ImageView rippleIcon = ViewBindings.findChildViewById(rootView, id);
      if (rippleIcon == null) {
        break missingId;
      }

      id = R.id.rippleBackground;
      // If the layout declares a class other than RippleBackground under this id, the typed
      // assignment throws ClassCastException rather than reaching the missing-view path.
      RippleBackground rippleBackground = ViewBindings.findChildViewById(rootView, id);
      if (rippleBackground == null) {
        break missingId;
      }

      id = R.id.not_init_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.versionView;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The argument order matches the constructor exactly. rootView is cast here, so a root that
      // is not a ConstraintLayout fails only after all nineteen lookups succeed.
      return new RippleBinding((ConstraintLayout) rootView, listHeader, infoLayout, infoTitle,
          statusLayout, statusImage, statusText, expandableList, emptyLayout, emptyText, emptyImage,
          rippleLayout, rippleText, rippleIcon, rippleBackground, actionText, toolbar, subtitleText,
          footerText, footerLayout);
    }
    // Example: if every view up to rippleBackground exists but not_init_text does not, id is
    // R.id.not_init_text and the message reports that name, even if toolbar is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
