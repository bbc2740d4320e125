/*
 * Moves the selected media files into a MoveFromPhone1 folder on secondary storage and publishes
 * progress text for a TransferCallback listener. startCopy sets the starting text on the main
 * thread, runs moveFiles on the IO dispatcher and then writes the final text. moveFiles sums the
 * sizes, works out each item's destination folder and hands each file to FileManager with
 * ProgressListenerImpl. That listener updates the byte and file counters from the worker side and
 * posts updateProgress to the UI thread. The stop flag is shared with FileManager, so either side
 * can end the loop.
 */
package app.transfer

import app.files.FileNameUtils
import app.media.MediaItem
import l2.StoragePaths
import app.storage.FileManager
import app.util.formatFileSize
import app.util.scanMediaFiles
import app.util.showAlert
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileMoveTask(private val activity: AppContext, private val selectedList: ArrayList<MediaItem>) {
    var isMoving = false
    var percent = 0
    private var totalBytes: Long = 0
    private var copiedBytes: Long = 0
    private var totalFiles = 0
    private var doneFiles = 0
    /**
     * Counts byte chunks so that onBytesCopied can limit how often it posts to the UI thread.
     */
    private var pendingUpdates = 0
    /**
     * Setting this also sets FileManager.stopRequested, and a true value stops the move loop before
     * its next item.
     */
    var stopRequested: Boolean = false
        set(value) {
            field = value
            FileManager.INSTANCE.isStopRequested = value
        }
    var listener: TransferCallback? = null
    private val progressListener: FileManager.ProgressListener = ProgressListenerImpl()
    private var success = true
    var progressText = ""
    var statusTitle = ""
    var message = ""

    private inner class ProgressListenerImpl : FileManager.ProgressListener {
        override fun onFileDone() {
            ++doneFiles
        }

        override fun onBytesCopied(filename: String, bytes: Long) {
            copiedBytes += bytes
            // Refresh the UI only on every 16th chunk
            if (pendingUpdates > 15) {
                pendingUpdates = 0
            }

            // With the counter at 0, chunk 1 posts and leaves it at 1. Chunks 2 to 16 raise it to
            // 16, and chunk 17 sees 16 > 15, resets it and posts, so posts fall on chunks 1, 17,
            // 33 and so on.
            if (pendingUpdates == 0) {
                activity.runOnUiThread { updateProgress() }
            }

            ++pendingUpdates
        }
    }

    private fun updateProgress() {
        // The first call, made at the start of moveFiles, always lands here and shows the
        // preparing text instead of a percentage.
        if (copiedBytes == 0L) {
            message = activity.getString(R.string.md_preparing)
            listener?.onMoveProgress()
        } else {
            // The product is taken in Long before the narrowing, so 3,000,000 of 12,000,000 bytes
            // gives 300,000,000 / 12,000,000 = 25.
            percent = (copiedBytes * 100L / totalBytes).toInt()
            progressText = "${this.percent}% ${activity.getString(R.string.md_complete)}"
            message = String.format(activity.getString(R.string.md_processing_data_format), doneFiles, totalFiles) + ".\n" + activity.formatFileSize(copiedBytes) + " / " + activity.formatFileSize(totalBytes)
            listener?.onMoveProgress()
        }
    }

    fun startCopy() {
        // The coroutine suspends at withContext until moveFiles returns, so the final text below
        // is written only after the loop has ended.
        GlobalScope.launch(Dispatchers.Main) {
            percent = 0
            progressText = "${this@FileMoveTask.percent}% ${activity.getString(R.string.md_complete)}"
            statusTitle = activity.getString(R.string.md_copying)
            message = "${String.format(activity.getString(R.string.md_processing_data_format), 0, 0)}.\n0 / 0"
            listener?.refreshUi()
            withContext(Dispatchers.IO) {
                moveFiles()
            }
            // The finishing text is written whether the loop ended normally or by a stop: percent
            // 100, done equal to total, and the copied bytes shown on both sides.
            percent = 100
            progressText = "${this@FileMoveTask.percent}% ${activity.getString(R.string.md_complete)}"
            statusTitle = activity.getString(R.string.md_done)
            message = "${String.format(activity.getString(R.string.md_processing_data_format), totalFiles, totalFiles)}.\n${activity.formatFileSize(copiedBytes)} / ${activity.formatFileSize(copiedBytes)}"
            // success becomes false only when a destination folder is still missing after
            // createDirectory.
            if (!success) {
                activity.showAlert(activity.getString(R.string.md_error), activity.getString(R.string.md_error_msg_some_files_copied))
            }
            isMoving = false
            // The outcome follows FileManager.stopRequested: false means the move ran to its end,
            // while true (the user chose to stop) is reset to false before the screen is closed.
            if (!FileManager.INSTANCE.isStopRequested) {
                listener?.onMoveComplete()
            } else {
                FileManager.INSTANCE.isStopRequested = false
                listener?.dismissDialogAndFinish()
            }
        }
    }

    private suspend fun moveFiles() {
        isMoving = true
        // updateProgress calls the listener, so it is switched to the main dispatcher.
        withContext(Dispatchers.Main) {
            updateProgress()
        }
        for (mediaItem in selectedList) {
            totalBytes += mediaItem.size
        }
        totalFiles = selectedList.size
        val parentDirectory: String = StoragePaths.getSecondaryStoragePath(activity)
        val externalStorage: String = StoragePaths.getRootPath(activity)
        val paths = ArrayList<String>()
        for (mediaItem in selectedList) {
            if (stopRequested) {
                break
            }
            // Path relative to the source root, without the leading separator
            var sourcePath: String = FileNameUtils.baseName(mediaItem.name).replace(externalStorage, "")
            if (sourcePath.isNotEmpty()) {
                sourcePath = sourcePath.substring(1)
            }
            // An empty relative path makes the destination MoveFromPhone1 itself.
            val destDir = File("${parentDirectory}/MoveFromPhone1/$sourcePath")
            if (!destDir.exists()) {
                FileManager.INSTANCE.createDirectory(activity, destDir)
            }
            // Checking again catches a createDirectory that did not produce the folder.
            if (destDir.exists()) {
                val file = File(mediaItem.name)
                // A source file that no longer exists is skipped without changing success.
                if (file.exists()) {
                    FileManager.INSTANCE.moveFile(activity, file, File("${destDir.absolutePath}/${mediaItem.path}"), progressListener)
                    // Both the new path and the old path go to scanMediaFiles. A file cut short by
                    // a stop is left out.
                    if (!FileManager.INSTANCE.isStopRequested) {
                        paths.add("${destDir.absolutePath}/${mediaItem.path}")
                        paths.add(mediaItem.name)
                    }
                }
            } else {
                success = false
            }
        }
        // delay suspends for two seconds without blocking the IO thread before the collected paths
        // are scanned.
        delay(2000)
        activity.scanMediaFiles(paths)
        isMoving = false
    }
}
