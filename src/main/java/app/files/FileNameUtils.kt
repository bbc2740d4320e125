package app.files

import app.ads.getFileCategory
import app.media.FileType

object FileNameUtils {
    /**
     * The file's folder path: "/storage/emulated/0/DCIM/a.jpg" gives "/storage/emulated/0/DCIM".
     */
    fun baseName(path: String): String = path.substringBeforeLast('/', "")

    /**
     * The last path segment: a folder's display name, or a file's name.
     */
    fun getFileName(path: String): String = path.substringAfterLast('/')

    fun extension(path: String): String = getFileName(path).substringAfterLast('.', "")

    fun isAudioFile(path: String): Boolean = getFileName(path).getFileCategory() == FileType.AUDIO

    fun isVideo(path: String): Boolean = getFileName(path).getFileCategory() == FileType.VIDEO
}
