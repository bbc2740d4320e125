/*
 * Base activity for the app's screens. It gives subclasses one registered launcher for activity
 * results whose callback is replaced on each launch, a fixed banner ad size with its pixel height,
 * and a runner that logs exceptions instead of throwing them.
 */
package app.transfer

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import app.common.AppLogger
import com.google.android.gms.ads.AdSize

/**
 * The one base activity: Back and the toolbar's home button both run [handleBackPressed].
 */
open class AppContext : AppCompatActivity() {
    /**
     * Holds only the latest callback, so a second launch before the first result arrives replaces
     * the first. After recreation it is null and the result is dropped.
     */
    private var resultCallback: ((ActivityResult) -> Unit)? = null
    /**
     * Registered in a property initializer, before the activity reaches STARTED, as the Activity
     * Result API requires.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { resultCallback?.invoke(it) }

    val adSize: AdSize
        get() = AdSize.BANNER

    /**
     * getHeightInPixels converts the banner's fixed height using this activity's screen density.
     */
    val adHeight: Int
        get() = adSize.getHeightInPixels(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        })
    }

    /**
     * Subclasses override this to intercept Back; the default just closes the screen.
     */
    open fun handleBackPressed() {
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        handleBackPressed()
        return true
    }

    fun setupActionBar(actionBar: ActionBar?) {
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun launchForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
        resultCallback = callback
        resultLauncher.launch(intent)
    }

    /**
     * Catches Exception only, so Errors still propagate; anything caught is logged and the call
     * returns normally.
     */
    fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            AppLogger.log("runSafely: $e")
        }
    }
}
