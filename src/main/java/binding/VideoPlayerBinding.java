/*
 * Holds typed references to the player screen's views. inflate builds them from
 * R.layout.video_player_activity, and bind looks up five children in field order. It then wraps
 * them with the root FrameLayout or throws naming the first one absent. The class shares its
 * simple name with the binding in package databinding, so code using both must refer to one by its
 * full name.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.midatec.move_sdcard.R;
import com.midatec.videoplayer.VideoPlayerView;

/**
 * Views of R.layout.video_player_activity, the player screen of VideoPlayerActivity. The ids
 * match the field names.
 */
public final class VideoPlayerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VideoPlayerView videoPlayer;

  @NonNull
  public final LinearLayout brightnessLayout;

  @NonNull
  public final TextView brightnessText;

  @NonNull
  public final LinearLayout volumeLayout;

  @NonNull
  public final TextView volumeText;

  /**
   * Private, so instances only come from bind after every lookup has succeeded.
   */
  private VideoPlayerBinding(@NonNull FrameLayout rootView, @NonNull VideoPlayerView videoPlayer,
      @NonNull LinearLayout brightnessLayout, @NonNull TextView brightnessText,
      @NonNull LinearLayout volumeLayout, @NonNull TextView volumeText) {
    this.rootView = rootView;
    this.videoPlayer = videoPlayer;
    this.brightnessLayout = brightnessLayout;
    this.brightnessText = brightnessText;
    this.volumeLayout = volumeLayout;
    this.volumeText = volumeText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes give no LayoutParams until it is added to a
    // ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent only sets the LayoutParams type, and
    // addView below attaches when asked.
    View root = inflater.inflate(R.layout.video_player_activity, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    // Looks up each required child, remembering the id of the first one missing.
    int id;
    // A failed lookup breaks out with id still holding that lookup. If brightnessText and
    // volumeText are both missing, the message names brightnessText only, since it is looked up
    // first.
    missingId: {
      id = R.id.videoPlayer;
      // findChildViewById searches below rootView and skips rootView itself. If rootView is not a
      // ViewGroup, it returns null, so videoPlayer is reported missing before the cast is reached.
      VideoPlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      id = R.id.brightnessLayout;
      LinearLayout brightnessLayout = ViewBindings.findChildViewById(rootView, id);
      if (brightnessLayout == null) {
        break missingId;
      }

      id = R.id.brightnessText;
      TextView brightnessText = ViewBindings.findChildViewById(rootView, id);
      if (brightnessText == null) {
        break missingId;
      }

      id = R.id.volumeLayout;
      LinearLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }

      id = R.id.volumeText;
      TextView volumeText = ViewBindings.findChildViewById(rootView, id);
      if (volumeText == null) {
        break missingId;
      }

      // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
      return new VideoPlayerBinding((FrameLayout) rootView, videoPlayer, brightnessLayout,
          brightnessText, volumeLayout, volumeText);
    }
    // The package:id/name form makes the message name the missing view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
