package app.paths

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.midatec.move_sdcard.R

object PermissionDialogs {
    /**
     * Explains the request; OK runs [onAllow], which opens the settings screen.
     */
    fun show(activity: Activity, title: String, onAllow: () -> Unit) {
        MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> onAllow() }
            .show()
    }
}
