/*
 * Walks the storage tree from the root path, handing each non-empty file to a ScanListener and
 * throttling progress reports. startScan runs on the activity's main lifecycle scope, sets
 * isScanning, and runs the recursive scanDirectory on the IO dispatcher. postReport hops back to
 * the main thread for each found file. isStopped is the shared cancel flag: it cuts the recursion
 * short and suppresses both completion callbacks.
 */
package com.midatec.move_sdcard.activity

import androidx.lifecycle.lifecycleScope
import com.midatec.move_sdcard.R
import app.transfer.AppContext
import app.common.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.PathFilters
import l2.StoragePaths
import java.io.File

class FileScanner(
    private val activity: AppContext,
    private val scanningEvents: ScanListener
) {
    private var fileCount = 0
    private var batchCount = 0
    var isStopped = false
    var isScanning = false

    private fun scanDirectory(path: String) {
        // Setting isStopped to true makes every pending recursive call return, which stops the
        // walk early.
        if (isStopped) {
            return
        }

        // A path that is not a directory, or whose listing yields null, ends this branch quietly.
        val files = File(path).takeIf { it.isDirectory }?.listFiles() ?: return
        files.forEach { file ->
            if (file.isDirectory) {
                // Excluded and hidden directories are skipped together with their whole subtree.
                if (!PathFilters.isExcluded(file) && !file.isHidden) {
                    scanDirectory(file.absolutePath)
                }
            } else if (file.length() > 0) {
                // Only files with a non-zero length reach here; each one counts toward the
                // batching in postReport before the listener gets it.
                postReport("", "File : $file")
                scanningEvents.onFileFound(file)
                fileCount++
            }
        }
    }

    // Forwards progress to the listener only once every ten calls
    private fun postReport(title: String, message: String) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Trace: calls one to ten only raise batchCount to 10. The eleventh call fires with
            // the current fileCount and leaves batchCount at 1, so after that every tenth call
            // fires.
            if (batchCount >= 10) {
                scanningEvents.onBatchReady(title, message, fileCount)
                batchCount = 0
            }
            batchCount++
        }
    }

    fun startScan() {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // isScanning is true while the scan runs and goes back to false once it ends.
            isScanning = true

            scanningEvents.onScanStart()

            withContext(Dispatchers.IO) {
                AppLogger.log("Scanning started")
                val path = StoragePaths.getRootPath(activity)
                val title = activity.getString(R.string.scanning_storage)
                val message = activity.getString(R.string.search_on_progress)

                postReport(title, message)
                scanDirectory(path)
                if (!isStopped) {
                    // onScanReady runs on the IO thread, while onScanFinished runs later on the
                    // main thread, after the one-second pause.
                    scanningEvents.onScanReady()
                }
                delay(1000)
            }

            AppLogger.log("Scanning finished")
            isScanning = false

            // Once isStopped is set, both completion callbacks are skipped.
            if (!isStopped)
                scanningEvents.onScanFinished()
        }
    }

    interface ScanListener {
        fun onScanStart()
        fun onScanReady()
        fun onScanFinished()
        fun onFileFound(file: File)
        fun onBatchReady(title: String, message: String, count: Int)
    }
}
