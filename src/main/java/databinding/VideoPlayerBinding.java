/*
 * Binds the sixteen children of R.layout.video_player_view: the video surface, audio icon and
 * title, controls layout, top bar, back and menu buttons, current-time and duration texts, seek
 * bar, and the lock, previous, rewind, play-pause, forward and next buttons. inflate builds the
 * tree and hands its root to bind, which looks the children up in field order and throws naming
 * the first one absent. The class shares its simple name with the binding in package binding, so
 * code using both must refer to one by its full name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.midatec.move_sdcard.R;

/**
 * Views of R.layout.video_player_view, the content of VideoPlayerView. audioIcon is a direct
 * child of the root ConstraintLayout, so its layout params are ConstraintLayout.LayoutParams.
 * The ids match the field names.
 */
public final class VideoPlayerBinding {
  /**
   * The only view not found by id: bind receives it and casts it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ImageView audioIcon;

  @NonNull
  public final TextView audioTitle;

  @NonNull
  public final ConstraintLayout mediaControls;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageButton lockButton;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton rewindButton;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final ImageButton nextButton;

  /**
   * Takes all seventeen views by position, and bind passes them in this exact order. If the order
   * changes in one place but not the other, two views of the same type, such as the ImageButtons,
   * would swap without any compile error.
   */
  private VideoPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull VideoView videoView,
      @NonNull ImageView audioIcon, @NonNull TextView audioTitle,
      @NonNull ConstraintLayout mediaControls, @NonNull LinearLayout topBar,
      @NonNull ImageButton backButton, @NonNull ImageButton menuButton,
      @NonNull TextView currentTimeText, @NonNull SeekBar seekBar,
      @NonNull TextView durationText, @NonNull ImageButton lockButton,
      @NonNull ImageButton previousButton, @NonNull ImageButton rewindButton,
      @NonNull ImageButton playPauseButton, @NonNull ImageButton forwardButton,
      @NonNull ImageButton nextButton) {
    this.rootView = rootView;
    this.videoView = videoView;
    this.audioIcon = audioIcon;
    this.audioTitle = audioTitle;
    this.mediaControls = mediaControls;
    this.topBar = topBar;
    this.backButton = backButton;
    this.menuButton = menuButton;
    this.currentTimeText = currentTimeText;
    this.seekBar = seekBar;
    this.durationText = durationText;
    this.lockButton = lockButton;
    this.previousButton = previousButton;
    this.rewindButton = rewindButton;
    this.playPauseButton = playPauseButton;
    this.forwardButton = forwardButton;
    this.nextButton = nextButton;
  }

  /**
   * Returns the same ConstraintLayout object bind received, so changes to it show in the live view
   * tree.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Not attached: VideoPlayerView adds the root itself with match_parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent only decides the LayoutParams type, and
    // attaching, when requested, happens through addView below.
    View root = inflater.inflate(R.layout.video_player_view, parent, false);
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
    // A failed lookup breaks out with id still holding it. For example, if seekBar is missing, the
    // eight lookups before it succeed and the message names seekBar, whatever else is missing
    // after it.
    missingId: {
      id = R.id.videoView;
      // findChildViewById searches below rootView and skips rootView itself. If rootView is not a
      // ViewGroup, it returns null, so videoView is reported missing before the cast below is
      // reached.
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.audioIcon;
      ImageView audioIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioIcon == null) {
        break missingId;
      }

      id = R.id.audioTitle;
      TextView audioTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioTitle == null) {
        break missingId;
      }

      id = R.id.mediaControls;
      // Found anywhere below the root, like every other view here, so its place in the hierarchy
      // is not fixed by this binding.
      ConstraintLayout mediaControls = ViewBindings.findChildViewById(rootView, id);
      if (mediaControls == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.currentTimeText;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.lockButton;
      ImageButton lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.previousButton;
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.rewindButton;
      ImageButton rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new VideoPlayerBinding((ConstraintLayout) rootView, videoView, audioIcon, audioTitle,
          mediaControls, topBar, backButton, menuButton, currentTimeText, seekBar, durationText,
          lockButton, previousButton, rewindButton, playPauseButton, forwardButton, nextButton);
    }
    // Turns the numeric id into the package:id/name form, so the message names the view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException for a layout missing a required view, with that view's
    // resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
