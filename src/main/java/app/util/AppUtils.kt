/*
 * Extension helpers that let activities and contexts show toasts and dialogs, change orientation
 * and system bars, check connectivity, open files with an external viewer and ask the media
 * scanner to index paths. Two file-level variables are shared across calls: the most recent toast,
 * so a new one can replace it, and a cached SharedPreferences instance. A small status string is
 * serialized by writeData to "data3" in the app's files directory. readFromFile reads it back for
 * isLastReadSuccess and checkSuccess, which compare it with "Success", so writeData must run first
 * for either to return true.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.format.Formatter
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.preference.PreferenceManager
import app.files.FileNameUtils
import app.common.AppLogger
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.transfer.AppContext
import com.midatec.move_sdcard.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var lastToast: Toast? = null

/**
 * Any earlier toast is cancelled first, even when this activity is destroyed, so quick repeated
 * calls replace the message instead of queuing behind it. Returns the new toast, or null when
 * nothing was shown.
 */
fun AppCompatActivity.showToast(message: String): Toast? {
    lastToast?.cancel()
    if (!this.isDestroyed) {
        lastToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        lastToast?.show()
        return lastToast
    }
    return null
}

/**
 * Overwrites "data3" with the string in Java serialized form, on the IO dispatcher. Any exception
 * is swallowed, so callers get no sign that the write failed.
 */
suspend fun AppContext.writeData(data: String) {
    withContext(Dispatchers.IO) {
        try {
            val path = this@writeData.filesDir.toString() + "/data3"
            FileOutputStream(path).use { fos ->
                ObjectOutputStream(fos).use { os ->
                    os.writeObject(data)
                }
            }
        } catch (e: Exception) {
            // write failures are ignored
        }
    }
}

/**
 * Nothing is shown for a destroyed activity; the single OK button only dismisses the dialog.
 */
fun AppCompatActivity.showAlert(title: String, message: String) {
    if (!this.isDestroyed) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.ok), null)
        builder.create().show()
    }
}

/**
 * The callback runs only when the positive button is pressed; Cancel just dismisses the dialog.
 */
fun AppCompatActivity.showConfirmDialog(title: String, message: String, buttonString: String, callback: () -> Unit) {
    if (!this.isDestroyed) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(buttonString) { _, _ -> callback() }
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.create().show()
    }
}

fun AppContext.toggleOrientation() {
    // Any orientation other than portrait, including undefined, leads to a portrait request, and
    // the requested orientation stays fixed until changed again.
    requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
    else {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

fun AppCompatActivity.setFullScreen() {
    // Android only accepts requestWindowFeature before the content view is set, so this must be
    // called early in onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    if (isAtLeastAndroid11()) {
        window.decorView.windowInsetsController?.hide(WindowInsets.Type.statusBars())
    } else {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

fun AppCompatActivity.getLayoutType(): Int {
    // Maps the resource string to a layout number: "1", "2" or "3" give 1, "5" gives 3, and "4" or
    // any other value gives 2.
    return when (resources.getString(R.string.layoutType)) {
        "1", "2", "3" -> 1
        "4" -> 2
        "5" -> 3
        else -> 2
    }
}

private var prefs: SharedPreferences? = null

/**
 * The first caller's context creates the instance, and every later call reuses it whatever context
 * it is called on.
 */
fun Context.getPreferences(): SharedPreferences {
    if (prefs == null) {
        AppLogger.log("preference null, create first time")
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
    }
    return prefs!!
}

fun AppContext.configureSystemBars(view: View) {
    // The content is laid out edge to edge and both bars are hidden; a swipe shows them only
    // briefly.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val controller = WindowInsetsControllerCompat(window, view)
    controller.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

fun Context.isLandscape(): Boolean {
    // Uses raw pixel dimensions rather than the configuration, so a square display counts as not
    // landscape.
    return resources.displayMetrics.widthPixels > resources.displayMetrics.heightPixels
}

fun AppCompatActivity.isNetworkConnected(): Boolean {
    val manager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // From Android 6 this checks the active network's capabilities and reports true only for
    // Wi-Fi, cellular, Ethernet or Bluetooth transports; a missing network or capabilities object
    // gives false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = manager.activeNetwork ?: return false
        val activeNetwork = manager.getNetworkCapabilities(network) ?: return false
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    } else {
        @Suppress("DEPRECATION")
        val networkInfo = manager.activeNetworkInfo ?: return false
        @Suppress("DEPRECATION")
        return networkInfo.isConnected
    }
}

fun AppContext.isLastReadSuccess(): Boolean {
    // Reads the file on the calling thread; a missing or unreadable file reads as "", so the
    // result is false.
    return "Success" == readFromFile(this)
}

suspend fun AppContext.checkSuccess(): Boolean {
    // Same check as isLastReadSuccess, but the file read runs on the IO dispatcher.
    return withContext(Dispatchers.IO) { "Success" == readFromFile(this@checkSuccess) }
}

fun AppCompatActivity.launchActivity(cls: Class<*>) {
    startActivity(createIntent(cls))
}

fun AppCompatActivity.openFile(file: String, useFileProvider: Boolean = false, callback: (() -> Unit)? = null) {
    val mime = MimeTypeMap.getSingleton()

    var ext = FileNameUtils.extension(file)
    var type = mime.getMimeTypeFromExtension(ext)
    if (type == null)
        type = "*/*"

    val intent = Intent(Intent.ACTION_VIEW)

    // Android 7 and later refuse file URIs in intents, so there the provider is always used.
    if (useFileProvider || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // The provider authority is the package name, so it must match a FileProvider authority
        // declared for this app, and the read grant lets the receiving app open the content URI.
        intent.setDataAndType(FileProvider.getUriForFile(this, this.packageName, File(file)), type)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    else {
        val data = Uri.parse("file://$file")
        intent.setDataAndType(data, type)
        // Assigning flags replaces any flags already set on the intent with NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // When no app can handle the intent, a supplied callback takes the place of the default
        // toast.
        if (callback != null) {
            callback()
        } else {
            showToast("No handler for this type of file.")
        }
    }
}

fun AppCompatActivity.createIntent(cls: Class<*>): Intent {
    return Intent(this, cls)
}

/**
 * Context extension functions to check Android version
 */
fun Context.isBelowAndroid11(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.R

fun Context.isAtLeastAndroid6(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun Context.isAtLeastAndroid10(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

fun Context.isAtLeastAndroid11(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R


/**
 * Returns the stored string, or "" when the file is missing or any error occurs, including a
 * stored object that is not a String.
 */
private fun readFromFile(activity: AppContext): String {
    return try {
        val path = activity.filesDir.toString() + "/data3"

        val file = File(path)
        if (!file.exists()) {
            return ""
        }
        FileInputStream(path).use { fis ->
            ObjectInputStream(fis).use { oin ->
                oin.readObject() as String
            }
        }
    } catch (e: Exception) {
        ""
    }
}

/**
 * Format file size to human-readable format.
 */
fun Context.formatFileSize(size: Long): String {
    // The size is formatted using the context's locale and the platform's unit rules.
    return Formatter.formatFileSize(this, size)
}

/**
 * Scan media files
 */
fun Context.scanMediaFiles(scanList: ArrayList<String>) {
    // An empty list skips the scan. Passing null MIME types leaves the scanner to infer each
    // file's type.
    if (scanList.isNotEmpty()) {
        AppLogger.log("scanMediaFile - scanList.size ${scanList.size}")
        MediaScannerConnection.scanFile(this, scanList.toTypedArray(), null) { path, uri ->
            onScanCompleted(path, uri)
        }
    }
}

private fun onScanCompleted(path: String, uri: Uri?) {
}
