/*
 * Scans device storage with FileScanner and sorts the files it finds into seven category groups,
 * shown in an expandable list where the user picks files to move to the SD card or to delete.
 * onCreate checks the storage permission first. Once access is held, startScanner drives the
 * ScanListener callbacks in turn: onScanStart rebuilds the groups, onFileFound fills them,
 * onScanReady sorts them and onScanFinished shows the list. selectedItems and selectedSize hold
 * the current selection and must change together; the item flags, the action-bar subtitle and the
 * list are refreshed after each change. Selected files reach other activities through
 * SelectionState. After a move, reloadSizes drops the moved files from the groups, and the header
 * then shows fresh storage usage.
 */
package com.midatec.move_sdcard.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import androidx.activity.result.ActivityResult
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ads.AdManager
import app.ads.AllFilesAccess
import app.ads.getFileCategory
import app.ads.loadAppIcon
import app.ads.loadByteThumbnail
import app.ads.loadGlideImage
import app.ads.loadThumbnail
import app.ads.requestAllFilesAccess
import app.binding.GroupBinding
import app.binding.HeaderBinding
import app.binding.ItemBinding
import app.binding.RippleBinding
import app.files.AppActions
import app.files.FileNameUtils
import app.files.TextFormat
import app.paths.PermissionDialogs
import app.transfer.AppContext
import app.util.checkSuccess
import app.util.createIntent
import app.util.formatFileSize
import app.util.isAtLeastAndroid11
import app.util.isAtLeastAndroid6
import app.util.launchActivity
import app.util.openFile
import app.util.showAlert
import app.util.showConfirmDialog
import app.util.showToast
import ads.AdBottomSheetDialog
import ads.BuyBottomSheet
import ads.ConfirmDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.midatec.move_sdcard.R
import app.media.BillingManager
import app.media.FileType
import app.media.GdprConsentForm
import com.midatec.move_sdcard.settings.MySettingsActivity
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import l2.StoragePaths
import app.media.FileCategory
import app.media.MediaItem
import app.media.SelectionState
import app.common.AppLogger
import app.transfer.FileMoveTask

/**
 * Passes itself to FileScanner as the ScanListener, so the scan callbacks below change groups and
 * the views directly.
 */
class ScanningActivity : AppContext(), FileScanner.ScanListener {
    private lateinit var header: HeaderBinding
    private lateinit var binding: RippleBinding
    /**
     * Stays null until the first refreshAdapter call, which creates it and attaches it to the
     * list.
     */
    private var adapter: ExpandListAdapter? = null
    /**
     * Created by updateMenuVisibility or on the first back press, and then reused for every later
     * back press.
     */
    private var dialog: AdBottomSheetDialog? = null
    /**
     * A new scanner replaces this on each startScanner call; while it is null, the refresh menu
     * item does nothing.
     */
    private var scanner: FileScanner? = null
    private var menuItem: MenuItem? = null
    /**
     * Holds the MediaItems whose isSelected flag was set through this screen; selectedSize must
     * always equal the sum of their sizes.
     */
    val selectedItems = ArrayList<MediaItem>()
    /**
     * Rebuilt by buildGroups at the start of each scan. The adapter reads it by position, so its
     * order also controls which rows show the folder button.
     */
    private val groups = ArrayList<FileCategory>()
    private var purchaseHelper: BillingManager? = null
    /**
     * Running byte total of selectedItems, kept by toggleItem and set back to 0 on scan start,
     * reset, delete and every move result.
     */
    var selectedSize: Long = 0L
    /**
     * Set only by updateMenuVisibility; until then onStart does not reload the banner.
     */
    private var adsEnabled: Boolean = false
    /**
     * True while the list is flinging or being dragged; a refresh from the menu is ignored in that
     * state.
     */
    private var scrolling: Boolean = false

    /**
     * Only result code 1122 from the folder screen starts a fresh scan; any other code leaves the
     * groups as they were.
     */
    private val folderResultCallback: (ActivityResult) -> Unit = { result ->
        AppLogger.log("Result code = ${result.resultCode}")
        if (result.resultCode == 1122) {
            startScanner()
        }
    }

    /**
     * Any selection is cleared first, and the call waits for resetSelectionAsync to finish. That
     * way the folder screen gets the group's files through SelectionState without selections
     * carried over from the main list. IS_IMAGE is true only for the image group.
     */
    private suspend fun openFolder(group: FileCategory) {
        if (selectedItems.isNotEmpty()) {
            resetSelectionAsync()
        }
        val intent = createIntent(FolderViewActivity::class.java)
        SelectionState.INSTANCE.selectedFiles = group.items
        intent.putExtra("IS_IMAGE", group.fileType == FileType.IMAGE)
        this.launchForResult(intent, folderResultCallback)
    }

    /**
     * Swaps the arguments, so the largest file sorts first: sizes 10, 300 and 50 sort as 300, 50,
     * 10.
     */
    private class FileSizeComparator : Comparator<MediaItem> {

        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            return compareValues(o2.size, o1.size)
        }
    }

    /**
     * Callback after the all-files-access request on Android 11 and later. When access was
     * granted, the scan starts on the main looper 200 ms later; otherwise the denied path runs.
     */
    private fun onStoragePermissionResult() {
        if (Environment.isExternalStorageManager()) {
            Handler(Looper.getMainLooper()).postDelayed({ onPermissionGranted() }, 200L)
            return
        }
        onPermissionDenied()
    }

    /**
     * Runs on the IO dispatcher inside deleteSelectedFiles, after a one-second pause. The delete
     * result is not checked. Instead, the existence check below decides which files count as
     * deleted. MediaItem.name holds the absolute path, as set in addFileToGroup.
     */
    private suspend fun deleteFiles() {
        delay(1000L)
        for (item in selectedItems) {
            File(item.name).delete()
        }
        // A file that could not be deleted stays in its group, unselected.
        val deleted = selectedItems.filter { !File(it.name).exists() }.toSet()
        // Every selected item loses its flag here, including files that failed to delete, which
        // makes the cleared selectedItems and zero selectedSize below consistent.
        selectedItems.forEach { it.isSelected = false }
        // Each group's size is summed again from the files left, not reduced by a delta. For
        // example, a group of 5, 7 and 9 bytes that loses the 7-byte file ends at 14.
        for (entry in groups) {
            entry.items.removeAll(deleted)
            entry.size = entry.items.sumOf { it.size }
        }
        selectedItems.clear()
        selectedSize = 0
    }

    private fun resolveFolder(): File {
        return File(StoragePaths.getRootPath(this))
    }

    /**
     * Both space helpers run only inside withContext(Dispatchers.IO) from updateHeaderProgress.
     */
    private fun freeSpace(path: File): Long {
        return path.freeSpace
    }

    private fun resolveSecondaryFolder(): File {
        return File(StoragePaths.getSecondaryStoragePath(this))
    }

    private fun totalSpace(path: File): Long {
        return path.totalSpace
    }

    /**
     * Publishes the selection through SelectionState before the move screen starts. That screen's
     * result comes back to handleActivityResult.
     */
    private fun launchMoveActivity() {
        SelectionState.INSTANCE.selectedFiles = selectedItems
        this.launchForResult(createIntent(MoveToSdcardActivity::class.java)) {
            handleActivityResult(it)
        }
    }

    /**
     * Called from the BillingManager callback after a purchase flow. It hides the remove-ads item
     * once checkSuccess reports true. It also loads the banner, creates the reusable bottom sheet
     * and sets adsEnabled, so later onStart calls reload the banner.
     */
    private suspend fun updateMenuVisibility() {
        menuItem?.let {
            it.isVisible = !checkSuccess()
        }
        AdManager.loadBannerAd(binding.listHeader, this)
        dialog = AdBottomSheetDialog(this).also {
            adsEnabled = true
        }
    }

    /**
     * With no SD card available, only an information alert appears and no move can start.
     */
    private suspend fun checkSdcardAndConfirmMove() {
        if (StoragePaths.isSdcardAvailable(this)) {
            showMoveConfirmDialog()
        } else {
            showAlert(getString(R.string.information), getString(R.string.no_sdcard_error))
        }
    }

    /**
     * Runs on the IO dispatcher from refreshAfterMove. Removing the moved files must come before
     * selectedItems.clear(): when the hand-off list is selectedItems itself, as launchMoveActivity
     * sets it, clearing first would leave nothing to remove. A null hand-off skips the removal and
     * still clears the selection.
     */
    private suspend fun reloadSizes() {
        delay(500L)
        SelectionState.INSTANCE.selectedFiles?.let { moved ->
            for (file in groups) {
                file.items.removeAll(moved)
                file.size = file.items.sumOf { it.size }
            }
        }
        SelectionState.INSTANCE.selectedFiles=null
        selectedItems.clear()
    }

    private fun launchPurchaseFlow() {
        purchaseHelper?.launchPurchaseFlow()
    }

    /**
     * The list header is added here, before refreshAdapter attaches the adapter after the scan.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RippleBinding.inflate(this.layoutInflater)
        setContentView(binding.getRoot())
        setSupportActionBar(binding.toolbar)
        getSupportActionBar()?.setTitle(getString(R.string.app_name))
        header = HeaderBinding.inflate(this.layoutInflater)
        binding.expandableList.addHeaderView((header.getRoot()))
        purchaseHelper = BillingManager(this@ScanningActivity, {
            AppLogger.log("Purchase flow finished")
            lifecycleScope.launch(Dispatchers.Main) {
                updateMenuVisibility()
            }
        })
        binding.rippleLayout.setOnClickListener(View.OnClickListener {
            lifecycleScope.launch(Dispatchers.Main) {
                checkSdcardAndConfirmMove()
            }
        })
        binding.statusLayout.setOnClickListener(View.OnClickListener { v: View? ->
            this@ScanningActivity.confirmDelete()
        })
        setupScrollListener()
        // checkStoragePermission returns true when it had to ask for access. In that case onCreate
        // stops here, and the permission callbacks later run onPermissionGranted.
        if (!checkStoragePermission()) {
            StoragePaths.prepare(this@ScanningActivity)
            val moveTask: FileMoveTask? = MoveToSdcardActivity.task
            // When a move from an earlier launch is still running, this screen opens the move
            // progress screen and closes itself, without scanning.
            if (moveTask != null && moveTask.isMoving) {
                AppLogger.log("Already asynk task running")
                launchActivity((MoveToSdcardActivity::class.java))
                finish()
            } else {
                startScanner()
                GdprConsentForm(this@ScanningActivity)
            }
            // The rate prompt counter advances only on launches that already have storage access.
            checkRatePrompt()
        }
    }

    /**
     * selectedSize is zeroed whatever the result. Only result code 1111 goes on to refresh the
     * groups; any other code only logs.
     */
    private fun handleActivityResult(result: ActivityResult) {
        selectedSize = 0
        if (result.getResultCode() == 1111) {
            if (AllFilesAccess.isAsked(this@ScanningActivity)) {
                AdManager.showInterstitialIfReady(this@ScanningActivity, true)
            }
            // Flips the AllFilesAccess asked flag on each 1111 result, so the interstitial appears
            // on every other successful move. For example, with the flag false there is no ad and
            // it becomes true; on the next success the ad shows and it becomes false.
            AllFilesAccess.setAsked(this@ScanningActivity, !AllFilesAccess.isAsked(this@ScanningActivity))
            refreshAfterMove()
        } else {
            AppLogger.log("User cancelled the process")
        }
    }

    /**
     * Repeats onCreate's normal start for the case where access arrived later, but without the
     * move-task check and the rate prompt.
     */
    private fun onPermissionGranted() {
        AppLogger.log("Permission Granted")
        StoragePaths.prepare(this@ScanningActivity)
        startScanner()
        GdprConsentForm(this@ScanningActivity)
    }

    /**
     * Asks again one second after the toast. Because checkStoragePermission shows the request once
     * more, a refusal leads to a new request each time, until access is granted.
     */
    private fun onPermissionDenied() {
        AppLogger.log("Permission Denied")
        showToast(getString(R.string.check_permissions))
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable { this@ScanningActivity.checkStoragePermission() },
            1000
        )
    }

    /**
     * The progress dialog is shown and dismissed on the main thread around the IO work. The list,
     * header and subtitle are refreshed only after reloadSizes has finished.
     */
    private fun refreshAfterMove() {
        lifecycleScope.launch(Dispatchers.Main) {
            val progressDialog = ConfirmDialog(
                getString(R.string.loading),
                getString(R.string.processing_data)
            )
            progressDialog.show(supportFragmentManager, "")
            withContext(Dispatchers.IO) {
                reloadSizes()
            }
            progressDialog.dismissSafely()
            this@ScanningActivity.refreshAdapter()
            this@ScanningActivity.updateHeaderProgress()
            this@ScanningActivity.updateActionBar()
        }
    }

    /**
     * The adapter is created again when the list has lost its adapter; otherwise the current one
     * only redraws from the updated groups.
     */
    private fun refreshAdapter() {
        val currentAdapter = adapter
        if (currentAdapter == null || binding.expandableList.getAdapter() == null) {
            adapter = ExpandListAdapter()
            binding.expandableList.setAdapter(adapter)
        } else {
            currentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Before a purchase, this offers the BuyBottomSheet with the billing price and a callback into
     * the purchase flow; after a purchase, it only shows an alert.
     */
    private fun showRemoveAdsOffer() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (!checkSuccess()) {
                BuyBottomSheet(
                    this@ScanningActivity,
                    purchaseHelper?.getFormattedPrice(),
                    { launchPurchaseFlow() }
                )
            } else {
                showAlert(
                    getString(R.string.destination),
                    getString(R.string.working_with_options)
                )
            }
        }
    }

    /**
     * selectAll runs off the main thread behind a progress dialog. The subtitle and list are
     * refreshed only after it returns.
     */
    private fun toggleGroupSelection(checkbox: CheckBox, group: FileCategory) {
        lifecycleScope.launch(Dispatchers.Main) {
            val progressDialog = ConfirmDialog(
                getString(R.string.loading),
                getString(R.string.processing_data)
            )
            progressDialog.show(supportFragmentManager, "")
            withContext(Dispatchers.IO) {
                selectAll(checkbox, group, this@ScanningActivity)
            }
            progressDialog.dismissSafely()
            updateActionBar()
            this@ScanningActivity.refreshAdapter()
        }
    }

    private fun setupScrollListener() {
        binding.expandableList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Any state other than SCROLL_STATE_IDLE, whether touch scrolling or flinging,
                // counts as scrolling.
                scrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            }

            override fun onScroll(
                view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
    }

    /**
     * With nothing selected, only a toast appears. Otherwise the count goes into the
     * files_selected string, and the move screen opens only after OK.
     */
    private fun showMoveConfirmDialog() {
        runSafely {
            val count = selectedItems.size
            if (count <= 0) {
                showToast(getString(R.string.select_files_first))
            } else {
                val message: String = String.format(
                    getString(R.string.files_selected),
                    count
                )
                showConfirmDialog(
                    getString(R.string.confirm_move),
                    message,
                    getString(R.string.ok),
                    { launchMoveActivity() }
                )
            }
        }
    }

    /**
     * Must start on the main thread, because it shows a dialog through supportFragmentManager. The
     * flags are cleared on the IO dispatcher after a 500 ms pause, and the size, subtitle and list
     * are updated once that work is done.
     */
    private suspend fun resetSelectionAsync() {
        val progressDialog = ConfirmDialog(
            getString(R.string.loading),
            getString(R.string.processing_data)
        )
        progressDialog.show(supportFragmentManager, "")
        withContext(Dispatchers.IO) {
            delay(500)

            // Clear global + group selections
            selectedItems.clear()

            for (group in groups) {
                group.isSelected = false
                for (item in group.items) {
                    item.isSelected = false
                }
            }
        }
        progressDialog.dismissSafely()

        selectedSize = 0
        updateActionBar()
        refreshAdapter()
    }

    private fun updateActionBar() {
        // Both branches set the title back to the app name, so only the subtitle shows the
        // selection.
        if (!selectedItems.isEmpty()) {
            getSupportActionBar()?.setTitle(R.string.app_name)
            // The subtitle reads as the count, the localized files word, a comma, then
            // formatFileSize of selectedSize. An empty selection clears the subtitle.
            val subtitle =
                selectedItems.size.toString() + " " + getString(R.string.files) + ", " + formatFileSize(
                    selectedSize
                )
            getSupportActionBar()?.setSubtitle(subtitle)
        } else {
            getSupportActionBar()?.setTitle(R.string.app_name)
            val subtitle = ""
            getSupportActionBar()?.setSubtitle(subtitle)
        }
    }

    /**
     * The fields are filled against their names. path gets the bare file name and name gets the
     * absolute path, which deletion, thumbnails and file opening all read later. id gets the
     * modification time, and mimeType gets the formatted size shown in the row. The file joins
     * only the first group of the same type. A type with no group, such as OTHERS, is dropped.
     */
    private fun addFileToGroup(file: File, type: FileType, size: Long) {
        val item: MediaItem = MediaItem()
        item.setPath(file.getName())
        item.setName(file.getAbsolutePath())
        item.setId(file.lastModified())
        item.setSize(file.length())
        item.setMimeType(formatFileSize(file.length()))
        item.setType(type)
        item.setTitle(FileNameUtils.baseName(item.getName()))

        for (group in groups) {
            if (group.fileType == type) {
                group.items.add(item)
                // The group total grows by the size argument; onFileFound passes f.length() here.
                group.size += size
                break
            }
        }
    }

    /**
     * Returns true only when access is missing and a request has been shown, and false when access
     * is held. Below Android 6 it also returns false without any check. On Android 11 and later,
     * the all-files-access dialog leads to onStoragePermissionResult. Between those versions, a
     * runtime request with code 2909 leads to onRequestPermissionsResult.
     */
    private fun checkStoragePermission(): Boolean {
        if (isAtLeastAndroid11()) {
            if (!Environment.isExternalStorageManager()) {
                val title = getString(R.string.permission_request)
                PermissionDialogs.show(this@ScanningActivity, title) {
                    requestAllFilesAccess(
                        { onStoragePermissionResult() }
                    )
                }
                return true
            }
            return false
        }
        if (isAtLeastAndroid6()) {
            val needsRead: Boolean = ContextCompat.checkSelfPermission(
                this@ScanningActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            val needsWrite: Boolean = ContextCompat.checkSelfPermission(
                this@ScanningActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            AppLogger.log("needsRead :: " + needsRead + ", " + needsWrite)
            if (needsRead || needsWrite) {
                ActivityCompat.requestPermissions(
                    this@ScanningActivity, arrayOf<String?>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 2909
                )
                return true
            }
        }
        return false
    }

    /**
     * The order must stay: images and videos must be the first two, because getGroupView shows the
     * folder button only at positions 0 and 1.
     */
    private fun buildGroups() {
        groups.clear()
        groups.add(
            FileCategory(
                getString(R.string.images),
                R.drawable.ic_categories6,
                FileType.IMAGE
            )
        )
        groups.add(
            FileCategory(
                getString(R.string.videos),
                R.drawable.ic_categories8,
                FileType.VIDEO
            )
        )
        groups.add(
            FileCategory(
                getString(R.string.audios),
                R.drawable.ic_categories1,
                FileType.AUDIO
            )
        )
        groups.add(
            FileCategory(
                getString(R.string.document),
                R.drawable.ic_categories2,
                FileType.DOCUMENT
            )
        )
        groups.add(
            FileCategory(
                getString(R.string.compressed),
                R.drawable.ic_categories9,
                FileType.COMPRESSED
            )
        )
        groups.add(
            FileCategory(
                getString(R.string.browser),
                R.drawable.ic_categories3,
                FileType.BROWSER
            )
        )
        groups.add(
            FileCategory(
                getString(R.string.apk),
                R.drawable.ic_categories4,
                FileType.APK
            )
        )
    }

    /**
     * Handles taps on the status layout. An empty selection only shows a toast; otherwise
     * deleteSelectedFiles runs only after the user confirms.
     */
    private fun confirmDelete() {
        if (selectedItems.isEmpty()) {
            showToast(getString(R.string.select_files_first))
        } else {
            val msg: String = String.format(
                getString(R.string.files_selected_for_deletion),
                selectedItems.size
            )
            showConfirmDialog(
                getString(R.string.confirm_move), msg,
                getString(R.string.ok)
            ) { deleteSelectedFiles() }
        }
    }

    /**
     * Same pattern as refreshAfterMove. The header is refreshed after deletion so that the freed
     * space shows up.
     */
    private fun deleteSelectedFiles() {
        lifecycleScope.launch(Dispatchers.Main) {
            val progressDialog = ConfirmDialog(
                getString(R.string.loading),
                getString(R.string.delete_file)
            )
            progressDialog.show(supportFragmentManager, "")
            withContext(Dispatchers.IO) {
                deleteFiles()
            }
            progressDialog.dismissSafely()
            this@ScanningActivity.refreshAdapter()
            this@ScanningActivity.updateHeaderProgress()
            this@ScanningActivity.updateActionBar()
        }
    }

    /**
     * The activity is passed both as the context and as the listener. The header is refreshed as
     * soon as the scan starts, not when it ends.
     */
    private fun startScanner() {
        AppLogger.log("Fresh running")
        scanner = FileScanner(this@ScanningActivity, this)
        scanner!!.startScan()
        updateHeaderProgress()
    }

    /**
     * Clearing the selection and rebuilding the groups throws away everything from the previous
     * scan. The list stays hidden behind the empty layout and ripple until onScanFinished.
     */
    override fun onScanStart() {
        selectedItems.clear()
        selectedSize = 0
        updateActionBar()
        binding.rippleBackground.start()
        buildGroups()
        binding.expandableList.visibility = View.GONE
        binding.infoLayout.visibility = View.GONE
        binding.emptyLayout.visibility = View.VISIBLE
    }

    /**
     * Sorts each group largest first before onScanFinished shows the list; a group with zero or
     * one file needs no sort.
     */
    override fun onScanReady() {
        AppLogger.log("Start sorting")
        for (group in groups) {
            if (group.getItems().size > 1) {
                group.getItems().sortWith(FileSizeComparator())
            }
        }
        AppLogger.log("End sorting")
    }

    override fun onScanFinished() {
        binding.expandableList.visibility = View.VISIBLE
        binding.infoLayout.visibility = View.VISIBLE
        binding.emptyLayout.visibility = View.GONE
        binding.rippleBackground.stop()
        refreshAdapter()
    }

    /**
     * The category comes from the file name alone. OTHERS and any other category fall to the empty
     * branch, so those files never appear in the list.
     */
    override fun onFileFound(f: File) {
        when (f.getName().getFileCategory()) {
            FileType.IMAGE -> addFileToGroup(f, FileType.IMAGE, f.length())
            FileType.VIDEO -> addFileToGroup(f, FileType.VIDEO, f.length())
            FileType.AUDIO -> addFileToGroup(f, FileType.AUDIO, f.length())
            FileType.DOCUMENT -> addFileToGroup(f, FileType.DOCUMENT, f.length())
            FileType.COMPRESSED -> addFileToGroup(f, FileType.COMPRESSED, f.length())
            FileType.BROWSER -> addFileToGroup(f, FileType.BROWSER, f.length())
            FileType.APK -> addFileToGroup(f, FileType.APK, f.length())
            else -> {}
        }
    }

    /**
     * The title argument is not shown. The message fills the empty-state text, and the count goes
     * to the footer after a leading space.
     */
    override fun onBatchReady(title: String, msg: String, count: Int) {
        binding.emptyText.text = display(msg)
        binding.footerText.text = " " + count
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.menu_main, menu)
        menuItem = menu.findItem(R.id.action_check)
        lifecycleScope.launch(Dispatchers.Main) {
            // The remove-ads item is hidden after a purchase, or when AppActions.isAvailable
            // reports false for this device.
            if (checkSuccess() || !AppActions.isAvailable(this@ScanningActivity)) menuItem
                ?.setVisible(false)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.destroyBannerAd()
    }

    /**
     * Every branch falls through to the super call, so the base class also sees each item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.action_check) {
            showRemoveAdsOffer()
        } else if (item.getItemId() == R.id.action_rate) {
            AppActions.rateApp(this@ScanningActivity)
            // Rating from the menu also sets the skip-prompt flag, the same as the OK button in
            // checkRatePrompt.
            AllFilesAccess.setSkipPrompt(this@ScanningActivity, true)
        } else if (item.getItemId() == R.id.action_share) {
            val message: String = getString(R.string.check_out_this_amazing_app)
            AppActions.shareText(this@ScanningActivity, message)
        } else if (item.getItemId() == R.id.action_settings) {
            launchActivity(MySettingsActivity::class.java)
        } else if (item.getItemId() == R.id.action_refresh) {
            // A refresh does nothing before the first scan, during a scan, or while the list
            // scrolls.
            if (scanner != null && !scanner!!.isScanning && !scrolling) startScanner()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result decides. The request array puts WRITE_EXTERNAL_STORAGE first, so a
        // grant of only the read permission counts as denied.
        if (requestCode == 2909) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted()
            } else {
                onPermissionDenied()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The banner is reloaded on each return to the foreground, but only after
        // updateMenuVisibility has run.
        if (adsEnabled) {
            lifecycleScope.launch(Dispatchers.Main) {
                AdManager.loadBannerAd(
                    binding.listHeader, this@ScanningActivity
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Neither branch calls finish here; a back press either starts the move flow or shows the
     * bottom sheet.
     */
    override fun handleBackPressed() {
        if (!selectedItems.isEmpty()) {
            showConfirmDialog(
                getString(R.string.confirm_move),
                getString(R.string.move_selected_files), getString(R.string.ok)
            ) {
                // checkSdcardAndConfirmMove runs only after confirmation, and only when at least one
                // file is selected.
                lifecycleScope.launch(Dispatchers.Main) {
                    checkSdcardAndConfirmMove()
                }
            }
        } else {
            // With nothing selected, a single AdBottomSheetDialog is created lazily and reused.
            // Its message depends on whether a scan runs, and only then does its callback set
            // isStopped, which stops the scan.
            if (scanner != null && scanner!!.isScanning) {
                if (dialog == null) dialog = AdBottomSheetDialog(this@ScanningActivity)
                if (dialog != null) dialog!!.setMessage(getString(R.string.wait_scanning_in_progress)) {
                    if (scanner != null) scanner!!.isStopped = true
                }
                dialog?.show()
            } else {
                if (dialog == null) dialog = AdBottomSheetDialog(this@ScanningActivity)
                if (dialog != null) dialog!!.setMessage(getString(R.string.dialog_move_main))
                dialog?.show()
            }
        }
    }


    private fun display(text: String): String = text

    /**
     * Reads groups directly at every call, so any change to groups or their items needs
     * refreshAdapter before the list shows it.
     */
    inner class ExpandListAdapter : BaseExpandableListAdapter() {
        override fun getGroupCount(): Int {
            return groups.size
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return groups[groupPosition].getItems().size
        }

        override fun getGroup(groupPosition: Int): Any {
            return groups[groupPosition]
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            return groups[groupPosition].getItems()[childPosition]
        }

        /**
         * Ids are plain positions, so a child's id equals its position within its group.
         */
        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        override fun getGroupView(
            groupPosition: Int, isExpanded: Boolean, convertView: View?,
            parent: ViewGroup?
        ): View {
            var view: View?
            val holder: ViewHolderGroup
            // Standard holder reuse: a new row stores its binding in the view tag, and a recycled
            // row reads it back.
            if (convertView == null) {
                val binding: GroupBinding =
                    GroupBinding.inflate(this@ScanningActivity.layoutInflater, parent, false)
                view = binding.getRoot()
                holder = ViewHolderGroup(binding)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolderGroup
            }

            // Given buildGroups' order, only images at position 0 and videos at position 1 show
            // the folder button; audios at position 2 and every later group hide it.
            holder.bind.folderImage.setVisibility(if (groupPosition > 1) View.GONE else View.VISIBLE)

            val group: FileCategory = this.getGroup(groupPosition) as FileCategory
            holder.bind.nameText.text = display(group.getTitle())
            // Shows the item count through TextFormat.plural and the group's byte total through
            // formatFileSize, joined by a comma.
            holder.bind.itemCountText.text = display(
                TextFormat.plural(
                    group.getItems().size, "item"
                ) + ", " +
                        formatFileSize(group.getSize())
            )
            holder.bind.groupIcon.setImageResource(if (isExpanded) R.drawable.ic_chevron else R.drawable.ic_right)
            // Group rows are recycled, so the checkbox state and every listener are set again on
            // each bind from the current group.
            holder.bind.multiselectCheckbox.isChecked = group.isSelected()
            val checkBox = holder.bind.multiselectCheckbox
            holder.bind.multiselectCheckbox.setOnClickListener(View.OnClickListener { v: View? ->
                this@ScanningActivity.toggleGroupSelection(
                    checkBox,
                    group
                )
            })
            // isExpanded is captured at bind time. After expanding or collapsing, the list binds
            // the row again, so the next tap sees the new state.
            view.setOnClickListener(View.OnClickListener { v: View? ->
                if (isExpanded) binding.expandableList.collapseGroup(groupPosition)
                else binding.expandableList.expandGroup(groupPosition)
            })
            holder.bind.folderImage.setOnClickListener(View.OnClickListener { v: View? ->
                lifecycleScope.launch(Dispatchers.Main) {
                    openFolder(group)
                }
            })
            return view!!
        }

        /**
         * Uses the same holder reuse as getGroupView. The icon is chosen from the item type.
         */
        override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            var view: View?
            val holder: ViewHolderChild
            if (convertView == null) {
                val binding: ItemBinding =
                    ItemBinding.inflate(this@ScanningActivity.layoutInflater, parent, false)
                view = binding.getRoot()
                holder = ViewHolderChild(binding)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolderChild
            }
            val item: MediaItem =
                this.getChild(groupPosition, childPosition) as MediaItem
            holder.bind.pathText.text = display(item.getPath())
            holder.bind.mimeText.text = item.getMimeType()
            holder.bind.titleText.text = display(item.getTitle())
            when (item.getType()) {
                FileType.IMAGE -> {
                    loadThumbnail(
                        item.getName(),
                        holder.bind.iconImg,
                        R.drawable.ic_placeholder
                    )
                    holder.bind.playIcon.visibility = View.GONE
                }

                FileType.VIDEO -> {
                    loadGlideImage(
                        item.getName(),
                        holder.bind.iconImg,
                        R.drawable.ic_placeholder
                    )
                    holder.bind.playIcon.visibility = View.VISIBLE
                }

                FileType.AUDIO -> {
                    loadByteThumbnail(item.getName(), holder.bind.iconImg)
                    holder.bind.playIcon.visibility = View.GONE
                }

                // The extension is read from path, which holds the bare file name, and is
                // lowercased, so report.PDF gets the PDF icon. For an extension not listed, no
                // image is set on this bind.
                FileType.DOCUMENT -> {
                    val label = FileNameUtils.extension(item.getPath()).lowercase(Locale.ROOT)
                    when (label) {
                        "pdf" -> holder.bind.iconImg.setImageResource(R.drawable.ic_pdf)
                        "docx" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories2)
                        "doc" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories2)
                        "xls" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories3)
                        "xlsx" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories3)
                        "txt" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories5)
                    }
                    holder.bind.playIcon.visibility = View.GONE
                }

                FileType.COMPRESSED -> {
                    holder.bind.iconImg.setImageResource(R.drawable.ic_categories9)
                    holder.bind.playIcon.visibility = View.GONE
                }

                // Only xml, html and json get an image here; other browser files get no image set
                // on this bind.
                FileType.BROWSER -> {
                    val label = FileNameUtils.extension(item.getPath()).lowercase(Locale.ROOT)
                    when (label) {
                        "xml" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories3)
                        "html" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories3)
                        "json" -> holder.bind.iconImg.setImageResource(R.drawable.ic_categories5)
                    }
                    holder.bind.playIcon.visibility = View.GONE
                }

                FileType.APK -> {
                    loadAppIcon(item.getName(), holder.bind.iconImg)
                    holder.bind.playIcon.visibility = View.GONE
                }

                // addFileToGroup never adds an OTHERS item, so this branch is reached only if such
                // an item enters a group some other way.
                FileType.OTHERS -> {
                    holder.bind.iconImg.setImageResource(R.drawable.ic_categories7)
                    holder.bind.playIcon.visibility = View.GONE
                }

                else -> {}
            }
            // The checkbox is set from the item's own flag on every bind, because recycled rows
            // still show the state of the last item they displayed.
            val checkBox: CheckBox = holder.bind.multiselectCheckbox
            checkBox.isChecked = item.isSelected
            // Tapping the icon or long-pressing the row opens the file; tapping the checkbox or
            // the row toggles the selection.
            holder.bind.iconImg.setOnClickListener(View.OnClickListener { v: View? ->
                openFileByType(
                    item
                )
            })
            checkBox.setOnClickListener(View.OnClickListener { v: View? ->
                this@ScanningActivity.toggleItem(
                    checkBox,
                    item
                )
            })
            view.setOnClickListener(View.OnClickListener { v: View? ->
                this@ScanningActivity.toggleItem(
                    checkBox,
                    item
                )
            })
            view.setOnLongClickListener(View.OnLongClickListener { v: View? ->
                openFileByType(
                    item
                )
                true
            })
            return view!!
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        override fun areAllItemsEnabled(): Boolean {
            return true
        }

        private inner class ViewHolderChild(val bind: ItemBinding)
        private inner class ViewHolderGroup(val bind: GroupBinding)
    }


    /**
     * Keeps the item flag, checkbox, selectedItems and selectedSize in step. For example,
     * selecting a 2 MB and a 3 MB file gives 5 MB; deselecting the 2 MB file leaves 3 MB.
     */
    private fun toggleItem(checkbox: CheckBox, item: MediaItem) {
        if (item.isSelected) {
            item.setSelected(false)
            checkbox.isChecked = false
            selectedItems.remove(item)
            selectedSize -= item.getSize()
            updateActionBar()
        } else {
            item.setSelected(true)
            checkbox.isChecked = true
            selectedItems.add(item)
            selectedSize += item.getSize()
            updateActionBar()
        }
    }

    /**
     * Every branch passes getName(), the absolute path. Audio uses the video player under the
     * video_path key. Files of other types go through openFile.
     */
    private fun openFileByType(item: MediaItem) {
        when (item.getType()) {
            FileType.IMAGE -> {
                val intent: Intent = createIntent(
                    (ImageViewerActivity::class.java)
                )
                intent.putExtra("filepath", item.getName())
                startActivity(intent)
            }

            FileType.VIDEO, FileType.AUDIO -> {
                val intent: Intent = createIntent(
                    (VideoPlayerActivity::class.java)
                )
                intent.putExtra("video_path", item.getName())
                startActivity(intent)
            }

            else -> this@ScanningActivity.openFile(item.getName(), true)
        }
    }

    /**
     * Updates and displays the progress of storage usage in the header layout.
     * This method calculates and formats both external (SD card) and internal storage usage
     * and updates the corresponding progress bars and text views in the header.
     */
    private fun updateHeaderProgress() {
        // The File objects and the space figures are read on the IO dispatcher and applied to the
        // header on the main thread. The percentage is used over total space, truncated. For
        // example, 64 GB total with 16 GB free shows 48 GB used and 75.
        lifecycleScope.launch(Dispatchers.Main) {
            // Handle SD card storage information if available
            if (StoragePaths.isSdcardAvailable(this@ScanningActivity)) {
                header.progressLayout.setVisibility(View.VISIBLE)
                val secondary: File =
                    withContext(Dispatchers.IO) { resolveSecondaryFolder() }
                val totalSpace: Long = withContext(Dispatchers.IO) { totalSpace(secondary) }
                val freeSpace: Long = withContext(Dispatchers.IO) { freeSpace(secondary) }
                var usedSpace: Long = totalSpace - freeSpace
                header.sizeText.setText(
                    formatFileSize(usedSpace) + " / " +
                            formatFileSize(totalSpace)
                )
                header.sizeProgress
                    .setProgress(((usedSpace.toFloat() / totalSpace) * 100).toInt())
            } else {
                // With no SD card available, the card bar is hidden and only internal storage is
                // shown.
                header.progressLayout.setVisibility(View.GONE)
            }

            // Handle internal storage information
            val internal: File =
                withContext(Dispatchers.IO) { resolveFolder() }
            val totalSpace: Long = withContext(Dispatchers.IO) { totalSpace(internal) }
            val freeSpace: Long = withContext(Dispatchers.IO) { freeSpace(internal) }
            var usedSpace: Long = totalSpace - freeSpace
            header.spaceText.setText(
                formatFileSize(usedSpace) + " / " +
                        formatFileSize(totalSpace)
            )
            header.spaceProgress.setProgress(((usedSpace.toFloat() / totalSpace) * 100).toInt())
        }
    }

    /**
     * Counts calls and, on the eighth, shows a dialog whose positive button
     * opens the rate action.
     */
    private fun checkRatePrompt() {
        if (!AllFilesAccess.isPromptSkipped(this@ScanningActivity)) {
            // Counts only until the prompt is skipped. Cancel resets the count to 1, so the dialog
            // appears again on the eighth call after that. OK leaves the count as it is.
            if (AllFilesAccess.promptCount(
                    this@ScanningActivity
                ) == 8
            ) {
                MaterialAlertDialogBuilder(this@ScanningActivity)
                    .setTitle(getString(R.string.hidden_emoji))
                    .setPositiveButton(
                        getString(R.string.ok),
                        DialogInterface.OnClickListener { dialog, which ->
                            AppActions.rateApp(this@ScanningActivity)
                            // Once this flag is set, the outer check makes every later call return
                            // at once, so the dialog never shows again.
                            AllFilesAccess.setSkipPrompt(this@ScanningActivity, true)
                        })
                    .setNegativeButton(
                        getString(R.string.cancel)
                    ) { dialog, which -> AllFilesAccess.setPromptCount(this@ScanningActivity, 1) }
                    .show()
            } else AllFilesAccess.setPromptCount(
                this@ScanningActivity,
                AllFilesAccess.promptCount(this@ScanningActivity) + 1
            )
        }
    }
}
