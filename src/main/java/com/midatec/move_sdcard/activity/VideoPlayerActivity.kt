/*
 * Full-screen player for a single path passed as the "video_path" extra, with swipe gestures for
 * volume and screen brightness. Volume and brightness live in float fields that change by one step
 * per swipe and are truncated for display and for the system calls. The AudioManager is fetched in
 * onResume, so volume swipes do nothing before then. The back button and playback completion both
 * leave through handleBackPressed, which first offers an interstitial ad.
 */
package com.midatec.move_sdcard.activity

import android.media.AudioManager
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ads.AdManager
import app.ads.loadBitmapAsync
import app.ads.readMediaMetadata
import binding.VideoPlayerBinding
import com.midatec.move_sdcard.R
import app.transfer.AppContext
import app.util.configureSystemBars
import app.util.toggleOrientation
import app.files.FileNameUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import player.SwipeListener

class VideoPlayerActivity: AppContext() {
    private lateinit var binding: VideoPlayerBinding
    private var volume = 0f
    private var brightness = 0f
    private var audioManager: AudioManager? = null

    // Maps the 0..30 brightness steps to the window's 0..1 range
    @Suppress("DEPRECATION")
    private fun applyBrightness(level: Float) {
        window.attributes = window.attributes.also {
            // The factor is about 1/30, so level 15 gives 0.5 and level 30 gives full brightness.
            it.screenBrightness = level * 0.033333335f
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val path = intent.getStringExtra("video_path") ?: ""
        binding.videoPlayer.setVideo(path, true)

        if (FileNameUtils.isAudioFile(path)) {
            // Audio files show the loaded bitmap when there is one and the stock audio icon
            // otherwise; the metadata text is set from the main thread.
            loadBitmapAsync(path) { bitmap ->
                if (bitmap != null)
                    binding.videoPlayer.setAudioIcon(bitmap)
                else
                    binding.videoPlayer.setAudioIcon(R.drawable.ic_audio)

                lifecycleScope.launch(Dispatchers.Main) {
                    binding.videoPlayer.setAudioName(readMediaMetadata(path))
                }
            }
        }

        // The next and previous controls are turned off for this single path.
        binding.videoPlayer.setEnableNext(false)
        binding.videoPlayer.setEnablePrevious(false)

        binding.videoPlayer.setSwipeListener(object : SwipeListener {
            override fun onVolumeSwipe(up: Boolean) {
                binding.brightnessLayout.visibility = View.GONE
                binding.volumeLayout.visibility = View.VISIBLE

                audioManager?.let { audioManager ->
                    val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                    val volumeStep = 0.25f
                    // With a 0.25 step, four swipes move one whole volume unit. A step that would
                    // leave 0..max is dropped, so at 0 a down swipe keeps the volume at 0.
                    val newVolume = if (up) volume + volumeStep else volume - volumeStep
                    if (newVolume in 0.0..maxVolume.toDouble()) volume = newVolume

                    binding.volumeText.text = volume.toInt().toString()
                    // Passing 0 as the flags changes the stream without showing the system volume
                    // UI.
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        volume.toInt(),
                        0
                    )
                }
            }

            override fun onBrightnessSwipe(up: Boolean) {
                binding.brightnessLayout.visibility = View.VISIBLE
                binding.volumeLayout.visibility = View.GONE

                val brightnessStep = 0.5f

                val newBrightness = if (up) brightness + brightnessStep else brightness - brightnessStep
                // Sixty 0.5 steps span 0..30. Out-of-range steps are ignored, and the text shows
                // the truncated level.
                if (newBrightness in 0.0..30.0) brightness = newBrightness
                binding.brightnessText.text = brightness.toInt().toString()
                applyBrightness(brightness)
            }

            override fun onSwipeEnd() {
                binding.brightnessLayout.visibility = View.GONE
                binding.volumeLayout.visibility = View.GONE
                this@VideoPlayerActivity.configureSystemBars(binding.videoPlayer)
            }
        })

        binding.videoPlayer.setOnBackClickListener {
            handleBackPressed()
        }

        binding.videoPlayer.setOnMenuClickListener {
            toggleOrientation()
        }

        binding.videoPlayer.setOnCompletionListener {
            handleBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.videoPlayer.pauseAndSavePosition()
    }

    override fun onResume() {
        super.onResume()
        binding.videoPlayer.resumePlayback()
        configureSystemBars(binding.videoPlayer)

        if (audioManager == null)
            audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Volume is read again from the stream on every resume, so a fractional position such as
        // 3.75 restarts at the stream's integer level.
        volume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat()?: 0f

        // Brightness stays 0 until the first swipe, so the window keeps its own brightness until
        // then. After that, the stored level is applied again on each resume.
        if (brightness != 0f)
            applyBrightness(brightness)
    }

    override fun handleBackPressed() {
        AdManager.showInterstitialIfReady(this)
        super.handleBackPressed()
    }
}
