package storage

import android.os.Environment
import java.io.File

/**
 * Folders the scan must not walk: other apps' private data and expansion files.
 */
object PathFilters {
    fun isExcluded(dir: File): Boolean {
        val root = Environment.getExternalStorageDirectory().absolutePath
        return dir.absolutePath == "$root/Android/data" || dir.absolutePath == "$root/Android/obb"
    }
}
