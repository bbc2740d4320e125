/*
 * A FrameLayout that wraps an inflated player layout around a VideoView and gives it play/pause,
 * skip, seek bar, lock, edge-swipe gestures, auto-hiding controls and an audio-only display.
 * onFinishInflate calls initViews, which inflates the binding and wires the buttons. setVideo then
 * loads a path and installs the prepared and completion listeners. showControls fades the controls
 * in, starts the progress updater and schedules the hide runnable. The flags seeking,
 * controlsVisible, locked and audioMode are shared by these runnables and the touch handlers.
 * binding is lateinit, so any member that touches it fails if called before inflation finishes.
 */
package com.midatec.videoplayer

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.util.isLandscape

import app.common.AppLogger
import app.common.fadeIn
import app.common.fadeOut
import utils.formatTime

import player.R
import player.SwipeListener

import databinding.VideoPlayerBinding

import kotlin.math.abs

class VideoPlayerView : FrameLayout {
    /**
     * Time in milliseconds that the controls stay visible after the last showControls call.
     */
    private val hideDelayMillis = 5000L

    /**
     * Refreshes the seek bar and time texts, then reschedules itself just past the next whole
     * second of playback. For example, at position 12,340 ms it waits 1000 - 340 = 660 ms. It
     * stops rescheduling while seeking, while the controls are hidden or while paused;
     * showControls and onStopTrackingTouch restart it.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            val pos = updateProgress()
            if (!seeking && controlsVisible) {
                if (binding.videoView.isPlaying) {
                    postDelayed(this, 1000 - (pos % 1000).toLong())
                }
            }
        }
    }
    /**
     * In audio mode the controls are never auto-hidden.
     */
    private val hideControlsRunnable = Runnable {
        if (audioMode.not() && controlsVisible) hideControls()
    }
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is set,
     * updateProgress does nothing and the updater loop ends.
     */
    private var seeking = false
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser.not()) {
                return
            }

            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            val duration = binding.videoView.duration.toLong()
            // The seek bar max is 1000, so progress is in thousandths of the duration. With a
            // duration of 120,000 ms and progress 250, this gives 30,000 ms. Multiplying in Long
            // keeps duration * progress from overflowing Int.
            val newPosition: Long = (duration * progress) / 1000L
            binding.videoView.seekTo(newPosition.toInt())
            binding.currentTimeText.text = newPosition.formatTime()
        }

        // showControls posts both runnables, so they must be removed after it is called. This
        // stops the updater from moving the thumb during the drag and stops the controls from
        // hiding mid-drag.
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            showControls()
            binding.videoView.pause()
            seeking = true
            removeCallbacks(progressUpdater)
            removeCallbacks(hideControlsRunnable)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Cleared before updateProgress, because updateProgress returns early while seeking.
            // Playback resumes after every drag, even if the video was paused before it.
            seeking = false
            updateProgress()
            showControls()
            binding.videoView.start()
            updatePlayPauseIcon()
            post(progressUpdater)
            postDelayed(hideControlsRunnable, hideDelayMillis)
        }
    }

    private val gestureListener = object : GestureDetector.OnGestureListener {
        // Set by onScroll and reset on each onDown. The touch listener installed by
        // setSwipeListener reads it to report a swipe end on ACTION_UP.
        var scrolling = false
        override fun onDown(e: MotionEvent): Boolean {
            scrolling = false
            return true
        }

        override fun onShowPress(e: MotionEvent) {}
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (audioMode.not()) {
                if (binding.mediaControls.visibility == VISIBLE)
                    hideControls()
                else
                    showControls()
            }
            return false
        }

        // Only starts in the outer quarter of the screen width count. For a width of 1080, that
        // means x < 270 (brightness, skipped in audio mode) or x > 810 (volume). abs(distanceX) <=
        // 1 limits this to nearly vertical moves. distanceY is the previous y minus the current y,
        // so it is positive when the finger moves up. When locked, events are consumed with no
        // action.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (locked || e1 == null) {
                return true
            }
            scrolling = true
            val width = context.resources.displayMetrics.widthPixels
            val horizontalPadding = width / 4
            if ((e1.x < horizontalPadding || e1.x > width - horizontalPadding) && abs(distanceX) <= 1) {
                if (e1.x < width / 2) {
                    if (audioMode.not())
                        swipeListener?.onBrightnessSwipe(distanceY > 0)
                } else {
                    swipeListener?.onVolumeSwipe(distanceY > 0)
                }
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {}
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float) = false
    }
    /**
     * Default listener that toggles the controls on every ACTION_DOWN. setSwipeListener replaces
     * it with one driven by the gesture detector.
     */
    private val touchListener = OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (binding.mediaControls.visibility == VISIBLE)
                hideControls()
            else
                showControls()
        }
        true
    }
    private lateinit var binding: VideoPlayerBinding
    var nextButton: ImageView? = null
    var previousButton: ImageView? = null
    private var locked = false
    private var controlsVisible = false
    private var audioMode = false
    private lateinit var gestureDetector: GestureDetector
    private var swipeListener: SwipeListener? = null
    private var onPreparedCallback: (() -> Unit)? = null
    private var onCompletionCallback: (() -> Unit)? = null
    private var onBackClickCallback: (() -> Unit)? = null
    private var onMenuClickCallback: (() -> Unit)? = null
    /**
     * Position in milliseconds captured by pauseAndSavePosition. The prepared listener consumes it
     * and then resets it to 0.
     */
    private var savedPosition = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun initViews() {
        // Inflated without a parent. The root is attached by hand below with match_parent size,
        // after removeAllViews clears any existing children.
        binding = VideoPlayerBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        gestureDetector = GestureDetector(context, gestureListener)
        binding.root.setOnTouchListener(touchListener)
        previousButton = binding.previousButton
        nextButton = binding.nextButton
        binding.playPauseButton.requestFocus()
        binding.playPauseButton.setOnClickListener {
            togglePlayPause()
            showControls()
        }
        binding.forwardButton.setOnClickListener {
            val pos = binding.videoView.currentPosition + 15000
            binding.videoView.seekTo(pos)
            updateProgress()
            showControls()
        }
        binding.rewindButton.setOnClickListener {
            val pos = binding.videoView.currentPosition - 5000
            binding.videoView.seekTo(pos)
            updateProgress()
            showControls()
        }
        binding.seekBar.setOnSeekBarChangeListener(seekBarListener)
        // Sets the 0–1000 scale that both updateProgress and onProgressChanged assume.
        binding.seekBar.max = 1000
        setupLockButton()

        // Returning true marks the error as handled. The completion callback is then invoked by
        // hand after 2 s.
        binding.videoView.setOnErrorListener { mp, what, extra ->
            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show()
            postDelayed({ onCompletionCallback?.invoke() }, 2000)
            true
        }

        removeAllViews()
        addView(binding.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun setupLockButton() {
        binding.lockButton.setOnClickListener {
            // The icon is picked from the state before the toggle, so locking shows ic_lock. The
            // menu button becomes GONE, while the top bar and back button only become INVISIBLE.
            binding.lockButton.setImageDrawable(getDrawableCompat(if (locked.not()) R.drawable.ic_lock else R.drawable.ic_unlock))
            locked = !locked
            if (locked) {
                binding.topBar.visibility = INVISIBLE
                binding.backButton.visibility = INVISIBLE
                binding.menuButton.visibility = GONE
            } else {
                binding.topBar.visibility = VISIBLE
                binding.backButton.visibility = VISIBLE
                binding.menuButton.visibility = VISIBLE
            }
        }
    }

    /**
     * Returns the current position in milliseconds, or 0 while seeking. At position 45,000 of
     * 180,000 the thumb goes to 250. The duration > 0 guard avoids dividing by zero before the
     * duration is known. The buffer percentage (0–100) times 10 fits the same 0–1000 scale.
     */
    private fun updateProgress(): Int {
        if (seeking) {
            return 0
        }
        val position = binding.videoView.currentPosition
        val duration = binding.videoView.duration
        if (duration > 0) {
            // use long to avoid overflow
            val pos = 1000L * position / duration
            binding.seekBar.progress = pos.toInt()
        }
        val percent = binding.videoView.bufferPercentage
        binding.seekBar.secondaryProgress = percent * 10
        binding.durationText.text = duration.formatTime()
        binding.currentTimeText.text = position.formatTime()
        return position
    }

    private fun getDrawableCompat(@DrawableRes resId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)
    }

    private fun togglePlayPause() {
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
        } else {
            binding.videoView.start()
        }
        updatePlayPauseIcon()
    }

    private fun updatePlayPauseIcon() {
        if (binding.videoView.isPlaying) {
            binding.playPauseButton.setImageResource(R.drawable.ic_pause)
        } else {
            binding.playPauseButton.setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * Only ever disables controls. setEnabled(true) enables them first and then calls this to turn
     * off the ones the video cannot support. An IncompatibleClassChangeError is swallowed, which
     * leaves the buttons as they were.
     */
    private fun updateButtonStates() {
        try {
            if (!binding.videoView.canPause()) {
                binding.playPauseButton.isEnabled = false
            }
            if (!binding.videoView.canSeekBackward()) {
                binding.rewindButton.isEnabled = false
            }
            if (!binding.videoView.canSeekForward()) {
                binding.forwardButton.isEnabled = false
            }
            if (!binding.videoView.canSeekBackward() && !binding.videoView.canSeekForward()) {
                binding.seekBar.isEnabled = false
            }
        } catch (ex: IncompatibleClassChangeError) {
        }
    }

    /**
     * On prepare, a saved position is only seeked to, with no start call. Otherwise autoPlay
     * decides between start and seekTo(1). savedPosition is cleared so the next prepare starts
     * fresh. The back and menu buttons get their listeners here, so they do nothing until setVideo
     * has run.
     */
    private fun setListenerToVideo(autoPlay: Boolean) {
        binding.videoView.setOnPreparedListener { player ->
            AppLogger.log("setOnPreparedListener : $autoPlay")
            if (savedPosition > 0) {
                binding.videoView.seekTo(savedPosition)
            } else {
                if (autoPlay) binding.videoView.start()
                else binding.videoView.seekTo(1)
            }
            savedPosition = 0
            updatePlayPauseIcon()
            showControls()
            onPreparedCallback?.invoke()
        }
        binding.videoView.setOnCompletionListener { player: MediaPlayer ->
            updatePlayPauseIcon()
            onCompletionCallback?.invoke()
        }
        binding.backButton.setOnClickListener {
            onBackClickCallback?.invoke()
        }
        binding.menuButton.setOnClickListener {
            onMenuClickCallback?.invoke()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    /**
     * Re-applies the audio icon position after a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateAudioLayout()
    }


    private fun updateAudioLayout() {
        if (audioMode) {
            val iconParams = binding.audioIcon.layoutParams as ConstraintLayout.LayoutParams
            // The icon sits higher in landscape (bias 0.2) and centred in portrait (bias 0.5).
            iconParams.verticalBias = if (context.isLandscape()) .2f else .5f
            binding.audioIcon.requestLayout()
        }
    }

    /**
     * Fade-in, focus and button-state work run only when the controls are hidden. Every call
     * restarts the updater and resets the hide timer, so each call keeps the controls visible for
     * another 5 s.
     */
    fun showControls() {
        if (controlsVisible.not()) {
            updateProgress()
            binding.playPauseButton.requestFocus()
            updateButtonStates()
            binding.mediaControls.fadeIn(400)
            controlsVisible = true
        }
        updatePlayPauseIcon()
        post(progressUpdater)
        removeCallbacks(hideControlsRunnable)
        postDelayed(hideControlsRunnable, hideDelayMillis)
    }

    /**
     * Leaves the runnables posted. The updater ends itself on its next run because controlsVisible
     * is false.
     */
    fun hideControls() {
        if (controlsVisible) {
            binding.mediaControls.fadeOut(400)
            controlsVisible = false
        }
    }

    fun setEnableNext(enable: Boolean) {
        binding.nextButton.isEnabled = enable
        binding.nextButton.setImageResource(if (enable) R.drawable.ic_next else R.drawable.ic_next_disabled)
    }

    fun setEnablePrevious(enable: Boolean) {
        binding.previousButton.isEnabled = enable
        binding.previousButton.setImageResource(if (enable) R.drawable.ic_previous else R.drawable.ic_previous_disabled)
    }

    /**
     * Applies the flag to each control, then lets updateButtonStates disable whatever the current
     * video cannot do.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.playPauseButton.isEnabled = enabled
        binding.forwardButton.isEnabled = enabled
        binding.rewindButton.isEnabled = enabled
        binding.seekBar.isEnabled = enabled
        updateButtonStates()
        super.setEnabled(enabled)
    }

    /**
     * Replaces the default touch listener. An ACTION_UP that ends a scroll is consumed and
     * reported as a swipe end. All other events go to gestureDetector, whose single tap toggles
     * the controls.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setSwipeListener(swipeListener: SwipeListener) {
        this.swipeListener = swipeListener
        binding.root.setOnTouchListener { touched, event ->
            if (gestureListener.scrolling && event.action == MotionEvent.ACTION_UP) {
                swipeListener.onSwipeEnd()
                true
            } else gestureDetector.onTouchEvent(event)
        }
    }

    fun setOnCompletionListener(callback: (() -> Unit)?) {
        onCompletionCallback = callback
    }

    fun setOnBackClickListener(callback: (() -> Unit)?) {
        onBackClickCallback = callback
    }

    fun setOnMenuClickListener(callback: (() -> Unit)?) {
        onMenuClickCallback = callback
    }

    override fun getAccessibilityClassName(): CharSequence {
        return VideoPlayerView::class.java.name
    }

    /**
     * Turns on audio mode, which only setVideo clears. setVideo also hides the icon, so this must
     * be called after setVideo.
     */
    fun setAudioIcon(@DrawableRes resId: Int) {
        audioMode = true
        binding.audioIcon.setImageResource(resId)
        binding.audioIcon.visibility = VISIBLE
        updateAudioLayout()
    }

    fun setAudioName(title: String) {
        binding.audioTitle.text = title
        binding.audioTitle.visibility = VISIBLE
    }

    fun setAudioIcon(bitmap: Bitmap) {
        audioMode = true
        binding.audioIcon.setImageBitmap(bitmap)
        binding.audioIcon.visibility = VISIBLE
        updateAudioLayout()
    }

    /**
     * The saved position is only applied on the next prepare. VideoView.resume reopens the video,
     * which fires the prepared listener and seeks there.
     */
    fun pauseAndSavePosition() {
        binding.videoView.pause()
        savedPosition = binding.videoView.currentPosition
    }

    fun resumePlayback() {
        binding.videoView.resume()
    }

    /**
     * Any exception while loading is printed and reported through the completion callback after 1
     * s. On success, audio mode and the audio views are reset.
     */
    fun setVideo(path: String, autoPlay: Boolean) {
        try {
            binding.videoView.visibility = GONE
            binding.videoView.visibility = VISIBLE
            binding.videoView.holder.setFormat(PixelFormat.TRANSPARENT)
            binding.videoView.holder.setFormat(PixelFormat.OPAQUE)
            binding.videoView.setVideoPath(path)
            setListenerToVideo(autoPlay)
            binding.audioIcon.visibility = GONE
            binding.audioTitle.visibility = GONE
            audioMode = false
        } catch (ex: Exception) {
            ex.printStackTrace()
            postDelayed({ onCompletionCallback?.invoke() }, 1000)
        }
    }
}
