/*
 * Drives the move-to-SD-card flow end to end under Robolectric, with the SD card shadow applied to
 * every test. A scan of ScanningActivity is started and awaited through its binding, and rows are
 * picked from the list. The move button and the confirm dialog's OK send an intent, which is then
 * run as MoveToSdcardActivity. Its result is handed back to the scan screen so the list can
 * refresh. One test sets the selection singleton directly instead of using the list, and the last
 * test calls FileManager on its own against real files.
 */
package com.midatec.move_sdcard

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.binding.LottieBinding
import app.binding.RippleBinding
import app.media.FileType
import app.media.MediaItem
import app.media.SelectionState
import app.storage.FileManager
import com.midatec.move_sdcard.activity.MoveToSdcardActivity
import com.midatec.move_sdcard.activity.ScanningActivity
import l2.StoragePaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SdCardContextShadow::class], qualifiers = "h2000dp")
class MoveToSdcardTest : AppTestSupport() {
    /** The shadowed storage dirs outlive a test in this class, so each test starts them empty. */
    private fun file(dir: File, rel: String, text: String) =
        File(dir, rel).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Collects the text of every TextView under this view, depth first in child order; any other
     * leaf adds nothing, so a row's strings can be searched without knowing its layout ids.
     */
    private fun View.texts(): List<String> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
        else listOfNotNull((this as? TextView)?.text?.toString())

    /**
     * The first child of the content frame is the root of the layout the activity set, which is
     * the view the generated bindings bind to.
     */
    private fun rootOf(a: Activity): View = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    private fun scan(): Pair<ScanningActivity, RippleBinding> {
        val a = Robolectric.buildActivity(ScanningActivity::class.java, Intent(app, ScanningActivity::class.java)).setup().get()
        val ripple = RippleBinding.bind(rootOf(a))
        // Waits until the list turns visible, which the tests treat as the scan being done, so
        // rows and the subtitle can be read as soon as this returns.
        waitFor { ripple.expandableList.visibility == View.VISIBLE }
        return a to ripple
    }

    /**
     * Presses the positive button of whichever alert showed last, then lets queued main-thread
     * work run so the effects of its listener can be seen.
     */
    private fun clickOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun movesTheSelectedFilesUnderMoveFromPhone1AndTheListDropsThem() {
        val root = setUpStorage(true)
        // The sizes 4, 2 and 6 bytes add up to the 12 shown in the subtitle below; the one-byte
        // keep.jpg in the same folder must survive the move.
        val moved = listOf(file(root, "DCIM/Cam/a.jpg", "aaaa"), file(root, "DCIM/b.jpg", "bb"), file(root, "c.jpg", "cccccc"))
        val kept = file(root, "DCIM/keep.jpg", "k")
        val (scan, ripple) = scan()
        val list = ripple.expandableList
        list.expandGroup(0)
        idle(100)
        // Only laid-out rows are children of the list, so each file's row is found by its text
        // among them; the tall h2000dp screen set on the class leaves room for all of them.
        for (f in moved) (0 until list.childCount).map(list::getChildAt).first { f.name in it.texts() }.performClick()
        assertEquals("3 files, ${Formatter.formatFileSize(app, 12)}", scan.supportActionBar!!.subtitle)

        ripple.rippleLayout.performClick()
        idle()
        clickOk()
        // The OK press only records the intent for the move screen, so it is taken from the shadow
        // and the activity is built from it by hand.
        val started = shadowOf(scan).nextStartedActivity
        assertEquals(MoveToSdcardActivity::class.java.name, started.component!!.className)
        val move = Robolectric.buildActivity(MoveToSdcardActivity::class.java, started).setup().get()
        // 1111 is the result code the move screen sets when it is done, so waiting on it waits for
        // the whole move.
        waitFor { shadowOf(move).resultCode == 1111 }

        // <SD root>/MoveFromPhone1/<folder relative to the primary root>/<name>; root files land at its top
        val dest = File(sdCardRoot, "MoveFromPhone1")
        assertEquals("aaaa", File(dest, "DCIM/Cam/a.jpg").readText())
        assertEquals("bb", File(dest, "DCIM/b.jpg").readText())
        assertEquals("cccccc", File(dest, "c.jpg").readText())
        assertTrue(moved.none { it.exists() } && kept.exists())
        val screen = LottieBinding.bind(rootOf(move))
        assertEquals(100, screen.progressBar.progress)
        assertTrue(screen.titleText.text.toString(), screen.titleText.text.contains("3 / 3"))
        assertTrue(screen.subtitleText.text.startsWith("100%"))

        // Handing 1111 back to the scan screen makes it drop the moved rows, leaving only keep.jpg
        // at one byte, and the selection subtitle is cleared.
        shadowOf(scan).receiveResult(started, 1111, null)
        waitFor { "1 item, ${Formatter.formatFileSize(app, 1)}" in list.texts() }
        assertTrue(moved.none { it.name in list.texts() })
        assertEquals("", scan.supportActionBar!!.subtitle.toString())
    }

    @Test
    fun backDuringAMoveAsksFirstThenStopsAndFinishesWithoutResult() {
        val root = setUpStorage(true)
        StoragePaths.prepare(app)
        val f = file(root, "DCIM/a.jpg", "aaaa")
        // The selection is set on the singleton directly, skipping the list; name carries the
        // absolute path, path the bare file name and title the parent folder.
        SelectionState.INSTANCE.selectedFiles = arrayListOf(MediaItem().apply {
            name = f.absolutePath; path = f.name; title = f.parent; size = f.length(); type = FileType.IMAGE
        })
        val move = Robolectric.buildActivity(MoveToSdcardActivity::class.java, Intent(app, MoveToSdcardActivity::class.java)).setup().get()
        // the file is over; the task is still running (it settles for 2 s before it ends)
        waitFor { File(sdCardRoot, "MoveFromPhone1/DCIM/a.jpg").exists() }
        // Back while the task runs must not finish at once: it first shows a confirm dialog, and
        // even after OK the screen finishes only once the task has stopped.
        move.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(move.isFinishing)
        clickOk()
        assertFalse(move.isFinishing)
        waitFor { move.isFinishing }
        // A stopped move finishes without the 1111 code, and the stop flag on the shared
        // FileManager is back to false once the task ends.
        assertNotEquals(1111, shadowOf(move).resultCode)
        assertFalse(FileManager.INSTANCE.isStopRequested)
    }

    @Test
    fun withoutAnSdCardTheMoveButtonOnlyWarns() {
        // Storage without an SD card: the move button must show the error alert and start nothing,
        // even with a file present.
        file(setUpStorage(false), "a.jpg", "a")
        val (scan, ripple) = scan()
        ripple.rippleLayout.performClick()
        idle()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(app.getString(R.string.no_sdcard_error) in alert.window!!.decorView.texts())
        assertNull(shadowOf(scan).nextStartedActivity)
    }

    @Test
    fun fileManagerRenamesOrCopiesThenDeletesAndCreatesFoldersOnlyWhereNoFileIs() {
        val dir = setUpStorage(false)
        val fm = FileManager.INSTANCE
        var bytes = 0L
        var done = 0
        // Sums bytes across calls and counts finished files, so each move can be checked for
        // reporting every byte once and exactly one completion.
        val counter = object : FileManager.ProgressListener {
            override fun onBytesCopied(name: String, bytes1: Long) { bytes += bytes1 }
            override fun onFileDone() { done++ }
        }
        val src = File(dir, "a.bin").apply { writeBytes(ByteArray(10000) { it.toByte() }) }
        val renamed = File(dir, "b.bin")
        // Within one directory a 10000-byte file is moved, and the listener sees all 10000 bytes
        // and one onFileDone.
        assertTrue(fm.moveFile(app, src, renamed, counter))
        assertTrue(!src.exists() && renamed.length() == 10000L && bytes == 10000L && done == 1)

        // another filesystem (tmpfs): rename fails, so the bytes are copied in chunks and the source deleted
        val other = File("/dev/shm", "fm-${System.nanoTime()}").apply { mkdirs() }
        try {
            val copy = File(other, "c.bin")
            // The totals then reach 20000 bytes and 2 files, so the chunked copy reports the same
            // byte count as the rename did.
            assertTrue(fm.moveFile(app, renamed, copy, counter))
            assertFalse(renamed.exists())
            assertEquals(ByteArray(10000) { it.toByte() }.toList(), copy.readBytes().toList())
            assertTrue(bytes == 20000L && done == 2)
        } finally {
            other.deleteRecursively()
        }

        // a folder onto a non-empty folder: rename and copy both fail and nothing is lost
        val folder = File(dir, "f").apply { mkdirs(); File(this, "x").writeText("x") }
        val full = File(dir, "g").apply { mkdirs(); File(this, "y").writeText("y") }
        assertFalse(fm.moveFile(app, folder, full, counter))
        assertTrue(File(folder, "x").exists() && File(full, "y").exists())

        // createDirectory fails where a file already sits at the path, succeeds on a folder that
        // already exists, and creates missing parents, as n/m shows.
        assertFalse(fm.createDirectory(app, File(folder, "x")))
        assertTrue(fm.createDirectory(app, folder))
        assertTrue(fm.createDirectory(app, File(dir, "n/m")) && File(dir, "n/m").isDirectory)
    }
}
