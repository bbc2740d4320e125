/*
 * Extension helpers for the file-browsing screens: they read audio and video tags off the main
 * thread, pick an integer code from selection mode, orientation and layout type, and map file
 * extensions to FileType. Thumbnails load through Glide, or through Picasso with "app-icon:" or
 * "byte:" prefixed paths. The async bitmap loader keeps each Picasso target in a file-level set
 * until that load succeeds or fails. The remaining helpers open the scanning screen, send the user
 * to the all-files-access settings page and set the app's night mode.
 */
@file:JvmName("MediaUtilsKt")

package app.ads

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import app.common.AppLogger
import app.files.FileNameUtils
import app.media.FileType
import app.transfer.AppContext
import app.util.createIntent
import app.util.getLayoutType
import app.util.isLandscape
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.midatec.move_sdcard.R
import com.midatec.move_sdcard.activity.ScanningActivity
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Only null falls back to the not-specified string; an empty string is returned as is.
 */
fun String?.textOrDefault(context: Context): String = this ?: context.getString(R.string.title_not_specified)

/**
 * Runs on Dispatchers.IO because setDataSource reads the file. The result is "title, album,
 * artist", with each missing tag replaced by the not-specified string. Any exception, such as a
 * bad path or an unreadable file, yields that placeholder three times.
 */
suspend fun AppContext.readMediaMetadata(filePath: String): String = withContext(Dispatchers.IO) {
    val retriever = MediaMetadataRetriever()

    try {
        retriever.setDataSource(filePath)

        // this@readMediaMetadata is required because inside withContext the receiver `this` is the
        // CoroutineScope, not the Context.
        val title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE).textOrDefault(this@readMediaMetadata)
        val album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM).textOrDefault(this@readMediaMetadata)
        val artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST).textOrDefault(this@readMediaMetadata)

        "$title, $album, $artist"
    } catch (e: Exception) {
        // Fallback string creation
        "${getString(R.string.title_not_specified)}, ${getString(R.string.title_not_specified)}, ${
            getString(
                R.string.title_not_specified
            )
        }"
    } finally {
        // The finally block releases the native retriever on both the success and the fallback
        // path.
        retriever.release()
    }
}

/**
 * Non-selection mode adds 2 in landscape and 1 in portrait over selection mode. Layout types 2 and
 * 3 add 1 over type 1, and any other layout value behaves like type 1. Example: selectionMode
 * false, landscape, layout type 3 gives 6.
 */
fun AppContext.getTypeCode(selectionMode: Boolean): Int {
    val typeCode = if (selectionMode) {
        if (isLandscape()) {
            when (getLayoutType()) {
                1 -> 3
                2, 3 -> 4
                else -> 3
            }
        } else {
            when (getLayoutType()) {
                1 -> 2
                2, 3 -> 3
                else -> 2
            }
        }
    } else {
        // Handle the non-selection mode case
        if (isLandscape()) {
            when (getLayoutType()) {
                1 -> 5
                2, 3 -> 6
                else -> 5
            }
        } else {
            when (getLayoutType()) {
                1 -> 3
                2, 3 -> 4
                else -> 3
            }
        }
    }
    return typeCode
}

/**
 * The extension is lowercased first, so "PHOTO.JPG" maps to IMAGE. Any extension not listed maps
 * to OTHERS.
 */
fun String.getFileCategory(): FileType {
    return when (FileNameUtils.extension(this).lowercase()) {
        "jpg", "jpeg", "png", "gif", "webp", "heif", "heic" -> FileType.IMAGE
        "mp4", "mkv", "avi", "flv", "3gp" -> FileType.VIDEO
        "zip", "rar" -> FileType.COMPRESSED
        "mp3", "amr", "m4a" -> FileType.AUDIO
        "txt", "doc", "docx", "xls", "xlsx", "pdf" -> FileType.DOCUMENT
        "xml", "json", "html" -> FileType.BROWSER
        "apk" -> FileType.APK
        else -> FileType.OTHERS
    }
}

/**
 * API 33 and later need the flags wrapped in PackageInfoFlags as a long, and older versions take
 * the int overload. The packageName argument is passed as the archive file path in both branches.
 */
fun PackageManager.getArchivePackageInfo(packageName: String, flags: Int): PackageInfo? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageArchiveInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(flags.toLong())
        )
    } else {
        getPackageArchiveInfo(packageName, flags)
    }
}

fun AppContext.loadAppIcon(path: String, imageView: ImageView) {

    // Drops any pending load for this view, so a result for an earlier path cannot overwrite this
    // one.
    Picasso.get().cancelRequest((imageView)) // Cancel any existing request

    // fit() defers decoding until the view is measured. RGB_565 uses half the memory per pixel of
    // ARGB_8888 but has no alpha channel.
    Picasso.get().load("app-icon:" + path).fit()
        .centerCrop().config(Bitmap.Config.RGB_565)
        .placeholder(R.drawable.ic_launcher_apk_archive)
        .into(imageView)
}

fun AppContext.loadImageWithCallback(
    imagePath: String,
    imageView: ImageView,
    callback: (() -> Unit)?
) {
    // The lastModified signature gives an edited file a new cache key. Both listener methods
    // return false, so Glide still sets the image or error on the view itself, and the callback
    // fires only on success.
    Glide.with(this).load(imagePath)
        .transition(DrawableTransitionOptions.withCrossFade()).useAnimationPool(true)
        .signature(ObjectKey(File(imagePath).lastModified().toString()))
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                callback?.invoke()
                return false
            }
        }).into(imageView)
}

/**
 * Shared by every loadBitmapAsync call. Each target is added on creation and removes itself on
 * load or failure.
 */
private val bitmapTargets = HashSet<com.squareup.picasso.Target>()

fun AppContext.loadBitmapAsync(path: String, callback: ((Bitmap?) -> Unit)?) {
    Picasso.get().load("byte:" + path)
        .config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_launcher_apk)
        .into(object : com.squareup.picasso.Target {
            // Picasso holds its target weakly, so it is kept here until the load ends.
            init { bitmapTargets.add(this) }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                bitmapTargets.remove(this)
                callback?.invoke(bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                bitmapTargets.remove(this)
                callback?.invoke(null)
            }

            // This runs before the result arrives, so the callback can be invoked twice: first
            // with null, then with the bitmap. It does not remove the target from bitmapTargets.
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                callback?.invoke(null)
            }
        })
}

fun AppContext.loadByteThumbnail(path: String, imageView: ImageView) {

    // Drops any pending load for this view, as in loadAppIcon.
    Picasso.get().cancelRequest((imageView)) // Cancel any existing request

    Picasso.get().load("byte:" + path).fit()
        .centerCrop().config(Bitmap.Config.RGB_565)
        .placeholder(R.drawable.ic_launcher_apk)
        .into(imageView)
}

/**
 * Video paths get no placeholder, so resourceId is used only for non-video files.
 */
fun AppContext.loadThumbnail(imagePath: String, imageView: ImageView, resourceId: Int) {
    when {
        FileNameUtils.isVideo(imagePath) -> loadCenterCropImage(imagePath, imageView, resourceId)

        else -> loadGlideImage(imagePath, imageView, resourceId)
    }
}

fun AppContext.loadGlideImage(imagePath: String, imageView: ImageView, resourceId: Int) {
    Glide.with(this).load(imagePath).centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade()).useAnimationPool(true)
        .placeholder(resourceId)
        .signature(ObjectKey(File(imagePath).lastModified().toString()))
        .into(imageView)
}

private fun AppContext.loadCenterCropImage(
    imagePath: String,
    imageView: ImageView,
    resourceId: Int
) {
    // optionalCenterCrop skips the crop instead of failing when it cannot apply to the decoded
    // resource type.
    Glide.with(this).load(imagePath).optionalCenterCrop().transition(
        DrawableTransitionOptions.withCrossFade()
    ).useAnimationPool(true)
        .signature(ObjectKey(File(imagePath).lastModified().toString()))
        .into(imageView)
}

fun AppContext.openScanningActivity() {
    // startActivity runs before finishAffinity, so the scanning screen is launched before every
    // activity in this task's affinity is finished.
    val scanningIntent = createIntent(ScanningActivity::class.java)
    scanningIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(scanningIntent)
    finishAffinity() // Finish current activity hierarchy
}

/**
 * First tries the per-app settings page for this package. If building or launching that intent
 * throws, it falls back to the general all-files-access list. The callback runs when the result
 * comes back whether or not access was granted, so callers must check the permission themselves.
 */
fun AppContext.requestAllFilesAccess(callback: () -> Unit) {
    try {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:${applicationContext.packageName}")
        launchForResult(intent) {
            callback()
        }
    } catch (ignored: Exception) {
        val intent = Intent()
        intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
        launchForResult(intent) {
            callback()
        }
    }
}

/**
 * Applies the app-wide night mode for the given theme index.
 */
fun Context.applyThemeMode(themeModeIndex: Int) {
    AppLogger.info("prefAppThemeValue: $themeModeIndex")

    // Indices outside 0 to 2 leave the current night mode unchanged.
    when (themeModeIndex) {
        0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO) // Light mode
        1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES) // Dark mode
        2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) // System default
    }
}
