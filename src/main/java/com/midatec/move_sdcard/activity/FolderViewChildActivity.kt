/*
 * Shows a grid of media items handed over through SelectionState, lets the user pick some of them,
 * and then deletes or moves the picked files. onCreate takes the list from
 * SelectionState.INSTANCE.selectedFiles and empties that slot. allImages then feeds ImageAdapter,
 * while selectedImages tracks picks made by tapping cards or by the select-all menu item. Delete
 * removes the files from disk and from allImages. Move hands selectedImages back through
 * SelectionState to MoveToSdcardActivity and drops the items when it returns 1111. On back with
 * nothing picked, result 1122 tells the caller that the list changed.
 */
package com.midatec.move_sdcard.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.AllFilesAccess
import app.ads.getTypeCode
import app.ads.loadThumbnail
import app.ads.openScanningActivity
import app.binding.SquareCardBinding
import app.binding.ToolbarRecyclerBinding
import com.bumptech.glide.Glide
import com.midatec.move_sdcard.R
import app.common.AppLogger
import app.common.DimensUtils
import ads.ConfirmDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.FileType
import app.media.MediaItem
import app.media.SelectionState
import app.media.SpacingDecoration
import l2.StoragePaths
import app.transfer.AppContext
import app.util.createIntent
import app.util.formatFileSize
import app.util.openFile
import app.util.showAlert
import app.util.showConfirmDialog
import app.util.showToast

class FolderViewChildActivity : AppContext() {

    /**
     * Full list shown in the grid. After refreshAdapter the adapter holds this same list object,
     * so removals made here show up on the next notify.
     */
    private var allImages = ArrayList<MediaItem>()
    /**
     * Items the user picked. Each one also has isSelected set to true, and the subtitle reports
     * their count and total size.
     */
    private val selectedImages = ArrayList<MediaItem>()

    /**
     * Set once a delete runs or a move is confirmed. It decides whether back returns result 1122.
     */
    private var resultChanged = false
    /**
     * Last state of select-all. toggleSelectAll flips it before acting, so setting it to true
     * first makes the next toggle clear every pick.
     */
    private var selectAll = false
    private var isImage = false
    private var isDarkTheme = false
    /**
     * True when onCreate showed an interstitial. It is passed to the move screen and checked again
     * when that screen returns.
     */
    private var fullAdShown = false

    private lateinit var binding: ToolbarRecyclerBinding
    private lateinit var adapter: ImageAdapter

    /**
     * Asks before deleting, with the pick count filled into the message, so 4 picks give a message
     * built with 4. The confirm action runs deleteSelected.
     */
    private fun confirmDelete() {
        if (selectedImages.isNotEmpty()) {
            val message = String.format(getString(R.string.delete_confirmation_message), selectedImages.size)
            showConfirmDialog(
                getString(R.string.confirmation_title),
                message,
                getString(R.string.confirm_button)
            ) { deleteSelected() }
        } else {
            showToast(getString(R.string.no_media_selected))
        }
    }

    private fun deleteSelected() {
        lifecycleScope.launch(Dispatchers.Main) {
            val dialogFragment = ConfirmDialog(getString(R.string.deleting), getString(R.string.please_wait))
            dialogFragment.show(supportFragmentManager, "")

            // The one-second pause runs off the main thread, so the please-wait dialog stays on
            // screen for at least that long. Each MediaItem name is used as a file path.
            val deleted = withContext(Dispatchers.IO) {
                delay(1000L)
                for (file in selectedImages) {
                    val fileToDelete = File(file.name)
                    fileToDelete.delete()
                }
                resultChanged = true
                // A file that could not be deleted stays in the list.
                selectedImages.filter { !File(it.name).exists() }
            }
            // The shown list changes only on the main thread, where the grid reads it.
            allImages.removeAll(deleted.toSet())
            // Forcing the flag to true means toggleSelectAll turns it off. That clears the picks,
            // unticks the items that remain, and refreshes the grid and subtitle.
            selectAll = true
            toggleSelectAll()
            dialogFragment.dismissSafely()
        }
    }

    /**
     * A long press opens an item by its type: images go to the viewer with extra filepath, video
     * and audio go to the player with extra video_path, and anything else goes through openFile.
     */
    private fun openMedia(bean: MediaItem) {
        when (bean.type) {
            FileType.IMAGE -> {
                val intent = createIntent(ImageViewerActivity::class.java)
                intent.putExtra("filepath", bean.name)
                startActivity(intent)
            }
            FileType.VIDEO, FileType.AUDIO -> {
                val intent = createIntent(VideoPlayerActivity::class.java)
                intent.putExtra("video_path", bean.name)
                startActivity(intent)
            }
            else -> {
                openFile(bean.name, true)
            }
        }
    }

    private fun moveSelected() {
        runSafely {
            if (selectedImages.isNotEmpty()) {
                val message = String.format(getString(R.string.move_confirmation_message), selectedImages.size)
                showConfirmDialog(
                    getString(R.string.confirmation_title),
                    message,
                    getString(R.string.confirm_button)
                ) {
                    // The picked list is handed to the move screen through the shared slot, and
                    // the same slot is read back below to learn what was moved.
                    SelectionState.INSTANCE.selectedFiles = selectedImages
                    resultChanged = true

                    val intent = createIntent(MoveToSdcardActivity::class.java)
                    intent.putExtra("full_ad_just_showed", fullAdShown)

                    launchForResult(intent) { result ->
                        // 1111 is returned when the move finished
                        if (result.resultCode == 1111) {
                            // Trace of the ask flag when no ad showed at start: asked is false, so
                            // no ad shows and the flag becomes true. On the next finished move
                            // asked is true, so an interstitial is offered and the flag goes back
                            // to false. When an ad did show at start, the flag is left alone once
                            // and fullAdShown is reset.
                            if (AllFilesAccess.isAsked(this)) {
                                AdManager.showInterstitialIfReady(this, true)
                            }

                            if (!fullAdShown)
                                AllFilesAccess.setAsked(this, !AllFilesAccess.isAsked(this))
                            fullAdShown = false

                            // The moved items leave allImages, and the slot and the picks are
                            // emptied before the grid and subtitle are refreshed, so the subtitle
                            // ends up blank.
                            lifecycleScope.launch(Dispatchers.Main) {
                                withContext(Dispatchers.IO) {
                                    SelectionState.INSTANCE.selectedFiles?.let { allImages.removeAll(it) }
                                    SelectionState.INSTANCE.selectedFiles = null
                                    selectedImages.clear()
                                }
                                refreshAdapter()
                                updateTitle()
                            }
                        } else
                            AppLogger.log("User cancelled the process")
                    }
                }
            } else showToast(getString(R.string.no_media_selected))
        }
    }

    private fun onMoveButtonClick() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Without storage access the move is not offered, and an info alert is shown instead.
            if (StoragePaths.checkAccess(this@FolderViewChildActivity)) {
                moveSelected()
            } else {
                showAlert(getString(R.string.title_info), getString(R.string.appDataMsg))
            }
        }
    }

    private fun onDeleteButtonClick() {
        confirmDelete()
    }

    private fun toggleSelectAll() {
        lifecycleScope.launch(Dispatchers.Main) {
            // On the main thread, where taps and the grid use the same lists and flags.
            withContext(Dispatchers.Main) {
                // Select all rebuilds selectedImages from scratch, clearing it first so no item
                // appears twice. Deselect only clears the list and unticks every item.
                selectAll = !selectAll
                if (selectAll) {
                    selectedImages.clear()
                    for (bean in allImages) {
                        bean.isSelected = true
                        selectedImages.add(bean)
                    }
                } else {
                    selectedImages.clear()
                    for (bean in allImages) {
                        bean.isSelected = false
                    }
                }
            }
            refreshAdapter()
            updateTitle()
        }
    }

    /**
     * Passes the current allImages object to the adapter and redraws every card, because removals
     * and bulk changes don't say which rows changed.
     */
    private fun refreshAdapter() {
        adapter.setImages(allImages)
        adapter.notifyDataSetChanged()
    }

    /**
     * Copies the picks before summing their sizes off the main thread, so later taps can't change
     * the list mid-sum. For example, three items of 1, 2 and 4 bytes give a subtitle starting with
     * 3 and the formatted 7 bytes. With no picks the subtitle is blanked.
     */
    private fun updateTitle() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (selectedImages.size > 0) {
                val selected = selectedImages.toList()
                val totalSize = withContext(Dispatchers.IO) { selected.sumOf { it.size } }
                supportActionBar?.subtitle = "${selected.size} ${getString(R.string.selected)}, ${formatFileSize(totalSize)}"
            } else {
                supportActionBar?.subtitle = ""
            }
        }
    }

    /**
     * Called from a card tap. It flips the item's flag, swaps the checkbox icon on that card
     * directly without notifying the adapter, and keeps selectedImages in step.
     */
    fun onItemChecked(bean: MediaItem, bind: SquareCardBinding) {
        if (bean.isSelected) {
            bean.isSelected = false
            bind.rightIcon.setImageResource(R.drawable.ic_checkbox_outline_blank)
            selectedImages.remove(bean)
        } else {
            bean.isSelected = true
            bind.rightIcon.setImageResource(R.drawable.ic_checkbox_checked)
            selectedImages.add(bean)
        }
        updateTitle()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads app_mode again after the change and compares it with the value kept in onCreate.
        // Only a real switch between dark and not dark calls openScanningActivity.
        val isNowDark = getString(R.string.app_mode) == "dark"
        if (isDarkTheme != isNowDark) {
            AppLogger.log("themeChanged")
            openScanningActivity()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ToolbarRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setupActionBar(supportActionBar)

        isDarkTheme = getString(R.string.app_mode) == "dark"

        binding.contentLayout.visibility = View.VISIBLE

        // Takes the handed-over list and empties the slot so it is not read twice. With nothing
        // handed over, the grid starts empty.
        allImages = SelectionState.INSTANCE.selectedFiles ?: ArrayList()
        SelectionState.INSTANCE.selectedFiles = null
        // Defaults to true when the extra is missing. The view holders read it to decide whether
        // to hide the badge icon.
        isImage = intent.getBooleanExtra("IS_IMAGE", true)

        supportActionBar?.title = getString(R.string.folderImagesChild)

        // getTypeCode(false) sets the number of grid columns.
        binding.recyclerView.layoutManager = GridLayoutManager(this, getTypeCode(false))
        binding.recyclerView.addItemDecoration(SpacingDecoration(DimensUtils.dpToPx(1, this)))
        val params = binding.recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = DimensUtils.dpToPx(1, this)
        params.marginEnd = DimensUtils.dpToPx(1, this)
        binding.recyclerView.layoutParams = params

        // footerLayout acts as the move button and emptyLayout as the delete button.
        binding.footerLayout.setOnClickListener { onMoveButtonClick() }
        binding.emptyLayout.setOnClickListener { onDeleteButtonClick() }

        adapter = ImageAdapter()
        binding.recyclerView.adapter = adapter

        binding.progressBar.visibility = View.GONE
        refreshAdapter()

        // The result is kept so the move result handler knows whether an ad was shown on entry.
        fullAdShown = AdManager.showInterstitialIfReady(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.folder_child_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item still goes to the superclass after select all is handled.
        if (item.itemId == R.id.action_select_all) toggleSelectAll()
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        lifecycleScope.launch(Dispatchers.Main) {
            AdManager.loadBannerAd(binding.headerLayout, this@FolderViewChildActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        // The banner loaded in onStart is removed from headerLayout here, so each visible period
        // loads its own banner.
        AdManager.clearLayout(binding.headerLayout)
    }

    /**
     * Back first clears any picks. Only a back press with nothing picked leaves the screen,
     * returning 1122 when files were deleted or a move was confirmed.
     */
    override fun handleBackPressed() {
        if (selectedImages.isEmpty()) {
            if (resultChanged) setResult(1122)
            super.handleBackPressed()
        } else {
            selectAll = true
            toggleSelectAll()
        }
    }

    /**
     * Binds cards from its images list, which refreshAdapter sets to the same object as allImages,
     * while the item count is read from allImages.
     */
    inner class ImageAdapter : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

        private var images: ArrayList<MediaItem> = ArrayList()

        private fun onItemClick(bean: MediaItem, holder: ImageViewHolder, view: View) {
            onItemChecked(bean, holder.binding)
        }

        private fun onItemLongClick(bean: MediaItem, view: View): Boolean {
            openMedia(bean)
            return true
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val binding = SquareCardBinding.inflate(layoutInflater, parent, false)
            return ImageViewHolder(binding)
        }

        fun setImages(images: ArrayList<MediaItem>) {
            this.images = images
        }

        override fun getItemCount(): Int = allImages.size

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            bindItem(holder, position)
        }

        private fun bindItem(holder: ImageViewHolder, position: Int) {
            val bean = images[position]

            // Clearing the recycled view first stops an earlier Glide load for another item from
            // landing on this card.
            Glide.with(this@FolderViewChildActivity).clear(holder.binding.leftIcon)

            loadThumbnail(bean.name, holder.binding.leftIcon, R.drawable.ic_image_broken)

            holder.binding.labelText.text = bean.mimeType

            holder.binding.rightIcon.setImageResource(
                if (bean.isSelected) R.drawable.ic_checkbox_checked
                else R.drawable.ic_checkbox_outline_blank
            )

            // Listeners are set on every bind so they capture the item now at this position: a tap
            // toggles the pick and a long press opens the file.
            holder.binding.content.setOnClickListener {
                onItemClick(bean, holder, it)
            }
            holder.binding.content.setOnLongClickListener {
                onItemLongClick(bean, it)
            }
        }

        inner class ImageViewHolder(val binding: SquareCardBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                binding.rightIcon.visibility = View.VISIBLE
                // The badge is hidden for image lists and shown otherwise, while the checkbox
                // always shows.
                binding.badgeIcon.visibility = if (isImage) View.GONE else View.VISIBLE
            }
        }
    }
}
