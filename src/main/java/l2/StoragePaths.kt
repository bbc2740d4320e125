/*
 * Finds the primary external storage root and the root of a removable volume, and caches both.
 * Either getter runs prepare on first use. The SD card checks both read the cached secondary root.
 */
package l2

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * The primary storage root and the SD card's root (the removable volume among the app's external
 * files dirs, cut before /Android/data).
 */
object StoragePaths {
    private var primaryRoot: String? = null
    private var secondaryRoot: String? = null

    fun prepare(context: Context) {
        primaryRoot = Environment.getExternalStorageDirectory().absolutePath
        // The first removable dir wins, and its path is cut before /Android/data:
        // /storage/X/Android/data/pkg/files becomes /storage/X. With no removable dir the result
        // is null.
        secondaryRoot = context.getExternalFilesDirs(null).filterNotNull()
            .firstOrNull { Environment.isExternalStorageRemovable(it) }
            ?.absolutePath?.substringBefore("/Android/data")
    }

    fun getRootPath(context: Context): String {
        // primaryRoot is the "prepared" flag, because secondaryRoot may still be null after
        // prepare.
        if (primaryRoot == null) prepare(context)
        return primaryRoot!!
    }

    fun getSecondaryStoragePath(context: Context): String {
        if (primaryRoot == null) prepare(context)
        return secondaryRoot.orEmpty()
    }

    /**
     * An empty root (no removable volume) counts as unavailable, without touching the file system.
     */
    fun isSdcardAvailable(context: Context): Boolean {
        val root = getSecondaryStoragePath(context)
        return root.isNotEmpty() && File(root).isDirectory
    }

    fun checkAccess(context: Context): Boolean {
        return isSdcardAvailable(context) && File(getSecondaryStoragePath(context)).canWrite()
    }
}
