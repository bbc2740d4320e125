/*
 * Tests the folder screens. A scan leads to the folder grid, where folders are ordered by total
 * size. Opening a folder shows its child grid, which covers selection, the viewer, select all,
 * deletion and back handling. The result code it returns makes the folder screen reload. A
 * separate test checks that a switch to night mode on either folder screen restarts scanning with
 * clear-top.
 */
package com.midatec.move_sdcard

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardImageBinding
import app.binding.GroupBinding
import app.binding.RippleBinding
import app.binding.SquareCardBinding
import app.binding.ToolbarRecyclerBinding
import com.midatec.move_sdcard.activity.FolderViewActivity
import com.midatec.move_sdcard.activity.FolderViewChildActivity
import com.midatec.move_sdcard.activity.ImageViewerActivity
import com.midatec.move_sdcard.activity.ScanningActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The 2000dp height lets every card in the grids be laid out, so childCount covers all items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class FolderViewTest : AppTestSupport() {
    /**
     * The first child of the content frame is the inflated layout root that the bindings attach
     * to.
     */
    private fun rootOf(a: Activity): View = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    private fun grid(a: Activity): RecyclerView = ToolbarRecyclerBinding.bind(rootOf(a)).recyclerView
    /**
     * Sizes are formatted as the app formats them, so the expected strings match the locale.
     */
    private fun size(n: Long) = Formatter.formatFileSize(app, n)

    @Test
    fun foldersLargestFirstThenTheChildGridSelectsOpensAndDeletes() {
        val root = setUpStorage()
        // Totals are B 2000 bytes in 1 file, A 600 in 3 and C 250 in 2, so the grid should read B,
        // A, C.
        val sizes = mapOf("A/a1.jpg" to 300, "A/a2.jpg" to 200, "A/a3.jpg" to 100, "B/b.jpg" to 2000, "C/c1.jpg" to 150, "C/c2.jpg" to 100)
        val files = sizes.mapValues { (rel, n) -> File(root, rel).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(n)) } }
        val scan = Robolectric.buildActivity(ScanningActivity::class.java, Intent(app, ScanningActivity::class.java)).setup().get()
        val list = RippleBinding.bind(rootOf(scan)).expandableList
        waitFor { list.visibility == View.VISIBLE && list.childCount > 1 }
        // The folder icon on the list's second row opens the folder screen in image mode.
        GroupBinding.bind(list.getChildAt(1)).folderImage.performClick()
        idle()
        val folderIntent = shadowOf(scan).nextStartedActivity
        assertEquals(FolderViewActivity::class.java.name, folderIntent.component!!.className)
        assertTrue(folderIntent.getBooleanExtra("IS_IMAGE", false))

        val folders = Robolectric.buildActivity(FolderViewActivity::class.java, folderIntent).setup().get()
        waitFor { grid(folders).childCount == 3 }
        val cards = { (0 until 3).map { CardImageBinding.bind(grid(folders).getChildAt(it)) } }
        assertEquals(listOf("B", "A", "C"), cards().map { it.titleText.text.toString() })
        assertEquals(listOf("${size(2000)}, 1 item", "${size(600)}, 3 items", "${size(250)}, 2 items"), cards().map { it.nameText.text.toString() })
        // Card 1 is folder A.
        cards()[1].root.performClick()
        val childIntent = shadowOf(folders).nextStartedActivity
        assertEquals(FolderViewChildActivity::class.java.name, childIntent.component!!.className)

        val child = Robolectric.buildActivity(FolderViewChildActivity::class.java, childIntent).setup().get()
        waitFor { grid(child).childCount == 3 }
        val tile = { i: Int -> SquareCardBinding.bind(grid(child).getChildAt(i)).content }
        val subtitle = { child.supportActionBar!!.subtitle.toString() }
        // Tiles 0 and 1 hold 300 and 200 bytes, so the subtitle reads 500; tile 2 is a3.
        tile(0).performClick(); tile(1).performClick()
        waitFor { subtitle() == "2 selected, ${size(500)}" }
        // A long press opens the viewer on a3 instead of selecting it.
        tile(2).performLongClick()
        val viewer = shadowOf(child).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(files["A/a3.jpg"]!!.absolutePath, viewer.getStringExtra("filepath"))
        child.onOptionsItemSelected(RoboMenuItem(R.id.action_select_all))
        waitFor { subtitle() == "3 selected, ${size(600)}" }
        // A second select all clears the whole selection, and the subtitle becomes empty.
        child.onOptionsItemSelected(RoboMenuItem(R.id.action_select_all))
        waitFor { subtitle() == "" }

        tile(0).performClick(); tile(1).performClick()
        // The empty-layout view triggers delete here. Confirming removes the two selected files
        // and leaves only a3.
        ToolbarRecyclerBinding.bind(rootOf(child)).emptyLayout.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { grid(child).childCount == 1 && subtitle() == "" }
        assertTrue(!files["A/a1.jpg"]!!.exists() && !files["A/a2.jpg"]!!.exists() && files["A/a3.jpg"]!!.exists())

        tile(0).performClick()
        waitFor { subtitle() == "1 selected, ${size(100)}" }
        // The first back press only clears the selection. The second finishes with result code
        // 1122.
        child.onBackPressedDispatcher.onBackPressed()
        waitFor { subtitle() == "" }
        assertFalse(child.isFinishing)
        child.onBackPressedDispatcher.onBackPressed()
        assertTrue(child.isFinishing)
        assertEquals(1122, shadowOf(child).resultCode)

        // Passing that result back makes folder A reload, now holding a3 alone at 100 bytes.
        shadowOf(folders).receiveResult(childIntent, 1122, null)
        waitFor { cards()[1].nameText.text.toString() == "${size(100)}, 1 item" }
    }

    @Test
    fun aLightDarkSwitchOnTheFolderScreensReopensScanning() {
        setUpStorage()
        val screens = listOf(FolderViewActivity::class.java, FolderViewChildActivity::class.java)
            .map { Robolectric.buildActivity(it, Intent(app, it).putExtra("IS_IMAGE", true)).setup().get() }
        // The same configuration starts nothing.
        for (a in screens) {
            a.onConfigurationChanged(a.resources.configuration)
            assertNull(shadowOf(a).nextStartedActivity)
        }
        // After the switch to night, each screen starts scanning with FLAG_ACTIVITY_CLEAR_TOP.
        RuntimeEnvironment.setQualifiers("+night")
        for (a in screens) {
            a.onConfigurationChanged(a.resources.configuration)
            val started = shadowOf(a).nextStartedActivity
            assertEquals(ScanningActivity::class.java.name, started.component!!.className)
            assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
    }
}
