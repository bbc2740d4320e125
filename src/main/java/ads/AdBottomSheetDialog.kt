/*
 * Shows a bottom sheet with a message, a native ad slot and two text actions. Tapping the title
 * text only closes the sheet. Tapping the action text runs the optional callback from setMessage,
 * dismisses the sheet and then finishes the host activity. setMessage can be called any time
 * before that tap, because the callback is read only when the tap happens.
 */
package ads

import android.view.View
import app.ads.AdManager
import app.binding.RelativeTextBinding
import app.transfer.AppContext
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdBottomSheetDialog(private val activity: AppContext) : BottomSheetDialog(activity) {


    private val binding: RelativeTextBinding = RelativeTextBinding.inflate(layoutInflater)
    /**
     * Set by show() to the wall-clock time, in milliseconds, at which the sheet was displayed; it
     * stays 0 until then.
     */
    private var shownAtMillis: Long = 0

    init {
        setContentView(binding.root)


        // Opens the sheet fully expanded instead of at its peek height.
        this.behavior.state = BottomSheetBehavior.STATE_EXPANDED


        binding.titleText.setOnClickListener {
            onCloseClicked(it)
        }


        binding.actionText.setOnClickListener {
            onConfirmClicked(it)
        }

        // Loading runs in the host activity's lifecycle scope on the main thread, so it is
        // cancelled when that activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            AdManager.loadNativeAd(activity, binding.container, -1);
        }


    }

    private fun onCloseClicked(view: View) {
        // Handle close button click
        dismiss()
    }


    /**
     * When null, confirming skips the callback and still dismisses the sheet and finishes the
     * activity.
     */
    private var adCallback: (() -> Unit)? = null

    private fun onConfirmClicked(view: View) {
        // Handle confirm button click
        adCallback?.invoke();

        dismiss()

        // Confirming ends the whole host activity, not just this dialog.
        activity.finish()

    }

    override fun show() {
        super.show()
        // Track when the dialog is shown
        shownAtMillis = System.currentTimeMillis()
    }

    fun setMessage(message: String, callback: (() -> Unit)? = null) {
        binding.subtitleText.setText(message)
        adCallback = callback
    }


}
