/*
 * Shows the progress of a file move to the SD card. The move runs in a FileMoveTask kept in the
 * companion object, and this activity acts as its TransferCallback. onCreate either reattaches to
 * a running task or builds one from SelectionState and starts it. The callback overrides copy the
 * task's percent and texts into the layout. A back press while the move runs only sets
 * stopRequested and opens a wait dialog; dismissDialogAndFinish closes that dialog and ends the
 * screen.
 */
package com.midatec.move_sdcard.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ads.AdManager
import app.util.isLastReadSuccess
import com.midatec.move_sdcard.R
import app.binding.LottieBinding
import ads.ConfirmDialog
import app.media.SelectionState
import app.transfer.AppContext
import app.transfer.FileMoveTask
import app.transfer.TransferCallback
import app.util.showConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoveToSdcardActivity : AppContext(), TransferCallback {

    private lateinit var binding: LottieBinding
    private var dialog: ConfirmDialog? = null
    /**
     * Copies all four task fields into the views. With no task, the bar shows 0 and every text is
     * empty.
     */
    override fun refreshUi() {
        binding.progressBar.progress = task?.percent ?: 0
        binding.subtitleText.text = task?.progressText.orEmpty()
        binding.footerText.text = task?.statusTitle.orEmpty()
        binding.titleText.text = task?.message.orEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LottieBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupActionBar(supportActionBar)
        supportActionBar?.title = getString(R.string.action_move_to_sd)


        // The square animation view is a quarter of three quarters of the screen width, using
        // integer division. For example, 1080 - 270 = 810, and 810 / 4 = 202 px on each side.
        val widthPixels = resources.displayMetrics.widthPixels
        val w = widthPixels - (widthPixels / 4)
        binding.animationView.layoutParams.width = w / 4
        binding.animationView.layoutParams.height = w / 4

        // Hidden until onMoveComplete shows it and plays it. Tapping it goes through handleBackPressed
        // like any other exit.
        binding.animationView.visibility = View.INVISIBLE
        binding.animationView.setOnClickListener {
            handleBackPressed()
        }
        // Reattach to a move that is still running, otherwise start a new one
        if (task != null && (task?.isMoving == true)) {
            task?.listener = this
        } else {
            // A null selection still creates and starts a task, with an empty file list.
            val files = SelectionState.INSTANCE.selectedFiles ?: ArrayList()
            task = FileMoveTask(this, files)
            task?.let {
                it.listener = this
                it.startCopy()
            }
        }
        // The interstitial is loaded only when isLastReadSuccess is false and the launching intent
        // did not set full_ad_just_showed.
        if (!isLastReadSuccess()) {
            if (intent.getBooleanExtra("full_ad_just_showed", false).not()) {
                AdManager.loadInterstitialAd(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // While the move runs, the listener is set back to this instance.
        if (task?.isMoving == true) {
            task?.listener = this
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A move that outlives this screen stops reporting to it; a new screen reattaches in onCreate.
        if (task?.listener === this) task?.listener = null
    }

    override fun onMoveComplete() {
        // Unlike onMoveProgress, this also updates footerText, then reveals and plays the hidden
        // animation.
        binding.progressBar.progress = task?.percent ?: 0
        binding.subtitleText.text = task?.progressText.orEmpty()
        binding.footerText.text = task?.statusTitle.orEmpty()
        binding.titleText.text = task?.message.orEmpty()
        binding.animationView.visibility = View.VISIBLE
        binding.animationView.playAnimation()
        // Only a completed move sets result code 1111. Leaving earlier keeps the default result.
        setResult(1111)
    }

    /**
     * footerText is left unchanged during progress.
     */
    override fun onMoveProgress() {
        binding.progressBar.progress = task?.percent ?: 0
        binding.subtitleText.text = task?.progressText.orEmpty()
        binding.titleText.text = task?.message.orEmpty()
    }


    companion object {
        // Kept static so a running move survives the activity being recreated
        var task: FileMoveTask? = null
            private set

    }

    /**
     * The wait dialog is dismissed only if it is showing, but the activity finishes either way.
     */
    override fun dismissDialogAndFinish() {
        if (dialog?.isVisible == true) {
            dialog?.dismiss()
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        // The banner is requested again on every onStart.
        lifecycleScope.launch(Dispatchers.Main) {
            AdManager.loadBannerAd(binding.headerLayout, this@MoveToSdcardActivity)
        }

    }

    override fun handleBackPressed() {
        if (task != null && task?.isMoving == true) {
            val title = getString(R.string.ad_alert)
            val message = getString(R.string.app_copy_alert)
            val positive = getString(R.string.ok)
            // While a move runs, the user is not allowed to leave. Accepting only sets
            // stopRequested and shows a wait dialog; finishing happens later through
            // dismissDialogAndFinish.
            showConfirmDialog(title, message, positive) {
                task?.let {
                    it.stopRequested = true
                    val title = getString(R.string.msg_please_wait)
                    val message = getString(R.string.app_keep_alert)
                    dialog = ConfirmDialog(title, message)
                    dialog?.show(supportFragmentManager, "")
                }
            }
        } else {
            // When no move is running, the task is marked stopped and dropped, so the next
            // onCreate starts a fresh move instead of reattaching.
            task?.let {
                it.isMoving = false
                task = null
            }
            super.handleBackPressed()
        }
    }
}
