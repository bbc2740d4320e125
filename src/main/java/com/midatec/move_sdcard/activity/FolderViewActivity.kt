/*
 * Shows a grid of folder cards, where each card groups the files held in the shared SelectionState
 * by their title and shows the group's size and item count. onCreate sets up the toolbar and the
 * grid, then loadFolders builds the groups off the main thread, empties the shared selection and
 * swaps the groups into folders on the main thread. Tapping a card puts that folder's files back
 * into SelectionState and opens FolderViewChildActivity with the same IS_IMAGE flag. When that
 * screen returns 1122, the sizes are recomputed and needsReload is set, so a back press passes
 * 1122 on.
 */
package com.midatec.move_sdcard.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.getTypeCode
import app.ads.loadThumbnail
import app.ads.openScanningActivity
import app.binding.CardImageBinding
import app.binding.ToolbarRecyclerBinding
import app.media.FileGroup
import app.media.SelectionState
import app.media.SpacingDecoration
import app.transfer.AppContext
import app.util.createIntent
import app.util.formatFileSize
import com.bumptech.glide.Glide
import com.midatec.move_sdcard.R
import app.common.AppLogger
import app.files.FileNameUtils
import app.common.DimensUtils
import app.files.TextFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FolderViewActivity  : AppContext() {

    private var isDarkTheme: Boolean = false
    /**
     * Set once a child screen returns 1122, and read only by handleBackPressed.
     */
    private var needsReload = false
    private lateinit var binding: ToolbarRecyclerBinding
    private lateinit var adapter: FolderAdapter
    /**
     * The list the adapter reads, which is only replaced or mutated on the main thread.
     */
    private val folders = ArrayList<FileGroup>()
    private var isImage = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The theme is detected by comparing a resource string with "dark", so a configuration
        // change that flips it calls openScanningActivity.
        val newIsDarkTheme = getString(R.string.theme) == "dark"
        if (isDarkTheme != newIsDarkTheme) {
            AppLogger.log("themeChanged")
            openScanningActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ToolbarRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setupActionBar(supportActionBar)

        isDarkTheme = getString(R.string.theme) == "dark"
        // Defaults to true when the extra is absent, so the image title is shown.
        isImage = intent.getBooleanExtra("IS_IMAGE", true)

        supportActionBar?.title = getString(if (isImage) R.string.image_viewer else R.string.video_viewer)
        supportActionBar?.subtitle = getString(R.string.optionTitle)

        binding.contentLayout.visibility = View.GONE

        binding.recyclerView.layoutManager = GridLayoutManager(this, getTypeCode(true))
        binding.recyclerView.addItemDecoration(SpacingDecoration(DimensUtils.dpToPx(10, this)))

        // These margins add to the 10dp spacing decoration, on the top and end edges only.
        val lp = binding.recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = DimensUtils.dpToPx(10, this)
        lp.marginEnd = DimensUtils.dpToPx(10, this)
        binding.recyclerView.layoutParams = lp

        adapter = FolderAdapter()
        binding.recyclerView.adapter = adapter

        loadFolders()

        AdManager.showInterstitialIfReady(this)
    }

    override fun handleBackPressed() {
        // pass the "files changed" result on to the caller
        if (needsReload) setResult(1122)
        super.handleBackPressed()
    }

    private inner class FolderAdapter : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder = FolderViewHolder(CardImageBinding.inflate(layoutInflater, parent, false))

        override fun getItemCount() = folders.size

        override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
            val bean = folders[position]

            holder.binding.titleText.text = formatTitle(bean.title)
            holder.binding.nameText.text = "${formatFileSize(bean.totalSize)}, ${TextFormat.plural(bean.files.size, "item")}"

            // Clears any pending Glide request on this recycled holder, so an older folder's
            // thumbnail cannot land on this row later.
            Glide.with(this@FolderViewActivity).clear(holder.binding.thumbnail)
            if (bean.files.isNotEmpty()) {
                // The folder's thumbnail is taken from the name of its first file.
                loadThumbnail(bean.files[0].name, holder.binding.thumbnail, R.drawable.ic_default_thumbnail)
            } else {
                holder.binding.thumbnail.setImageResource(R.drawable.ic_default_thumbnail)
            }

            holder.binding.root.setOnClickListener { onItemClicked(this@FolderViewActivity, bean, it) }
        }

        private fun onItemClicked(activity: FolderViewActivity, bean: FileGroup, view: View?) {
            activity.openFolder(bean)
        }

        inner class FolderViewHolder(val binding: CardImageBinding) : RecyclerView.ViewHolder(binding.root)

    }

    private fun formatTitle(title: String): String = title

    private fun openFolder(bean: FileGroup) {
        val intent = createIntent(FolderViewChildActivity::class.java)
        // The folder's files are handed over through the shared SelectionState slot before
        // launching, rather than through the intent.
        SelectionState.INSTANCE.selectedFiles = bean.files
        intent.putExtra("IS_IMAGE", isImage)
        launchForResult(intent) { resultData ->
            if (resultData.resultCode == 1122) {
                needsReload = true

                lifecycleScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        for (folder in folders) {
                            var totalSize = 0L
                            for (file in folder.files) {
                                totalSize += file.size
                            }
                            folder.totalSize = totalSize
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun loadFolders() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.progressBar.visibility = View.VISIBLE

            val built = withContext(Dispatchers.IO) {
                delay(300)

                val titles = ArrayList<String>()
                // Each distinct title is kept in first-seen order. When the selection is null, the
                // list stays empty and the grid shows nothing.
                SelectionState.INSTANCE.selectedFiles?.map { it.title }?.distinct()?.let { titles.addAll(it) }

                // The folders are built in the same order as titles, so an index into one matches
                // the other. They are built apart from the shown list, which changes only on the
                // main thread, where the grid reads it.
                val groups = ArrayList<FileGroup>()
                for (title in titles) {
                    val bean = FileGroup()
                    // The card shows getFileName of the title, while setPath keeps the full title.
                    bean.title = FileNameUtils.getFileName(title)
                    bean.setPath(title)
                    bean.files = ArrayList()
                    groups.add(bean)
                }

                SelectionState.INSTANCE.selectedFiles?.forEach {
                    // The index is always found, because titles was built from this same list, so
                    // each file lands in the group for its title.
                    val index = titles.indexOf(it.title)
                    groups[index].files.add(it)
                    groups[index].totalSize += it.size
                }
                // The shared selection is emptied once it is read, and openFolder fills it again
                // for the next screen.
                SelectionState.INSTANCE.selectedFiles = null

                // The comparator puts the bigger folder first, so folders of 5 MB and 20 MB appear
                // as 20 MB, then 5 MB.
                if (groups.size > 1) groups.sortWith(FolderComparator())
                groups
            }

            // The swap happens back on the main thread, so the adapter never sees a half-built
            // list.
            folders.clear()
            folders.addAll(built)

            binding.progressBar.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

}
