/*
 * Binds the card_image layout, whose root is a CardView, to typed fields for a square thumbnail,
 * an icon, a details ConstraintLayout and two text views. inflate creates the tree from
 * R.layout.card_image and passes its root to bind. bind can also be called directly on a view
 * inflated elsewhere. inflate takes the parent and the attach flag explicitly. Instances come only
 * from bind, which either fills every field or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zalsafen.cattools.ui.SquareImageView;

public final class CardImageBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final SquareImageView thumbnail;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout detailsLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView titleText;

  private CardImageBinding(@NonNull CardView rootView, @NonNull SquareImageView thumbnail,
      @NonNull AppCompatImageView icon, @NonNull ConstraintLayout detailsLayout,
      @NonNull TextView nameText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.icon = icon;
    this.detailsLayout = detailsLayout;
    this.nameText = nameText;
    this.titleText = titleText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params at this step; the later addView does the attaching, so
    // the root is added at most once.
    View root = inflater.inflate(R.layout.card_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardImageBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    missingId: {
      id = R.id.thumbnail;
      // findChildViewById searches below rootView and returns null when nothing has this id. If a
      // view of another type carries the id, the typed assignment throws ClassCastException
      // instead.
      SquareImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // titleText is read from R.id.startText. If that id is renamed in the layout and not here,
      // bind throws with this name.
      id = R.id.startText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new CardImageBinding((CardView) rootView, thumbnail, icon, detailsLayout, nameText,
          titleText);
    }
    // getResourceName turns the numeric id into its full resource name. For example, a missing
    // nameText view produces a message naming the nameText id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
