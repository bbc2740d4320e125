package com.midatec.move_sdcard.activity

import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import com.midatec.move_sdcard.R
import java.io.File
import k2.Logger
import kotlinx.coroutines.delay
import l2.StoragePaths
import app.util.AppUtilsKt
import app.util.BaseActivity
import ads.AdBottomSheetDialog
import app.media.FileCategory
import app.media.FileType
import app.media.MediaItem
import app.media.SelectionState
import app.ads.AdManager

class ScanningActivity : BaseActivity() {
    private val folderResultCallback: (ActivityResult) -> Unit = { result ->
        Logger.log("Result code = ${result.resultCode}")
        if (result.resultCode == 1122) {
            invokeStartScanner()
        }
    }

    private suspend fun openFolder(group: FileCategory) {
        if (selectedItems.isNotEmpty()) {
            forwardResetSelection()
        }
        val intent = AppUtilsKt.createIntent(this, FolderViewActivity::class.java)
        // The group's items are handed to the folder view through SelectionState, not through the
        // intent.
        SelectionState.selectedFiles = group.items
        intent.putExtra("IS_IMAGE", group.type == FileType.IMAGE)
        this.launchForResult(intent, folderResultCallback)
    }

    private class FileSizeComparator : Comparator<MediaItem> {

        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            // Arguments are swapped to sort by size in descending order: sizes 10 and 50 put the
            // 50 item first.
            return compareValues(o2.size, o1.size)
        }
    }

    private fun onStoragePermissionResult() {
        if (Environment.isExternalStorageManager()) {
            Handler(Looper.getMainLooper()).postDelayed({ forwardPermissionGranted() }, 200L)
            return
        }
        forwardPermissionDenied()
    }

    private suspend fun deleteFiles() {
        delay(1000L)
        for (item in selectedItems) {
            // The item's name is used as the file path.
            File(item.name).delete()
        }
        for (entry in groups) {
            entry.items.removeAll(selectedItems)
            entry.size = entry.items.sumOf { it.size }
        }
        selectedItems.clear()
    }

    private fun resolveFolder(): File {
        return File(StoragePaths.getPrimaryStoragePath(this))
    }

    private fun freeSpace(path: File): Long {
        return path.freeSpace
    }

    private fun resolveSecondaryFolder(): File {
        return File(StoragePaths.getSecondaryStoragePath(this))
    }

    private fun totalSpace(path: File): Long {
        return path.totalSpace
    }

    private fun launchMoveActivity() {
        SelectionState.selectedFiles = selectedItems
        this.launchForResult(AppUtilsKt.createIntent(this, MoveToSdcardActivity::class.java)) {
            forwardActivityResult(it)
        }
    }

    private suspend fun updateMenuVisibility() {
        menuItem?.let {
            // The menu item is hidden once checkSuccess returns true.
            it.isVisible = !AppUtilsKt.checkSuccess(this)
        }
        AdManager.loadBannerAd(binding.adViewContainer, this)
        setDialog(AdBottomSheetDialog(this)).also {
            setAdsEnabled(true)
        }
    }

    private suspend fun permissionCheck() {
        if (StoragePaths.isSdcardAvailable(this)) {
            showMoveDialog()
        } else {
            AppUtilsKt.showAlert(this, getString(R.string.no_sdcard_error), getString(R.string.information))
        }
    }

    private suspend fun reloadSizes() {
        delay(500L)
        // Moved files are dropped from every group, and each group's size is recomputed from what
        // remains: items of 3 and 5 left give 8.
        SelectionState.selectedFiles?.let { moved ->
            for (file in groups) {
                file.items.removeAll(moved)
                file.size = file.items.sumOf { it.size }
            }
        }
        // Cleared after use so a later pass does not remove the same files again.
        SelectionState.selectedFiles=null
        selectedItems.clear()
    }

    private fun cancelActiveTask() {
        purchaseHelper?.launchPurchaseFlow()
    }

}
