/*
 * Exercises the scan screen: grouping and sorting of scanned files, the all-files access flow,
 * selection totals in the action bar subtitle, deleting from the status area, the back sheet and
 * the rate prompt. Each test seeds storage, starts ScanningActivity and waits through scanned
 * until the list is shown with an adapter. Rows are then read by building child and group views
 * from the adapter. The activity's private scanner is reached by reflection, and the Android 10
 * path is forced by writing Build.VERSION.SDK_INT and restoring it afterwards.
 */
package com.midatec.move_sdcard

import android.app.Activity
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.format.Formatter
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ads.AdBottomSheetDialog
import com.midatec.move_sdcard.activity.FileScanner
import com.midatec.move_sdcard.activity.ScanningActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SdCardContextShadow::class])
class ScanningJobsTest : AppTestSupport() {
    /** The storage roots outlive a test in this JVM: each test starts from empty ones. */
    private fun put(root: File, path: String, size: Int) =
        File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /**
     * Twelve files give each group its case: three images of distinct sizes to check the order, a
     * zero-byte jpg, and files under .hidden, Android/data and Android/obb that must stay out of
     * the lists.
     */
    private fun fill(root: File) {
        listOf("DCIM/small.png" to 1000, "DCIM/big.jpg" to 3000, "Pictures/mid.jpeg" to 2000,
            "Movies/clip.mp4" to 5000, "Music/song.mp3" to 400, "Docs/a.pdf" to 300,
            "Download/a.zip" to 200, "Download/app.apk" to 100, "Download/empty.jpg" to 0,
            ".hidden/h.jpg" to 50, "Android/data/x/y.jpg" to 70, "Android/obb/z.zip" to 60).forEach { (p, s) -> put(root, p, s) }
    }

    private fun start(): ScanningActivity =
        Robolectric.buildActivity(ScanningActivity::class.java, Intent(app, ScanningActivity::class.java)).setup().get()

    private fun list(a: ScanningActivity) = a.findViewById<ExpandableListView>(R.id.expandableList)

    /**
     * Both conditions are awaited because the adapter and the visible list mark a finished scan,
     * and either alone may be checked too early.
     */
    private fun scanned(a: ScanningActivity): ExpandableListAdapter {
        waitFor { list(a).visibility == View.VISIBLE && list(a).expandableListAdapter != null }
        return list(a).expandableListAdapter
    }

    /**
     * Reads each child's pathText from a freshly built row, which gives the file names in adapter
     * order.
     */
    private fun names(ad: ExpandableListAdapter, g: Int) =
        (0 until ad.getChildrenCount(g)).map { ad.getChildView(g, it, false, null, null).findViewById<TextView>(R.id.pathText).text.toString() }

    private fun fmt(n: Long) = Formatter.formatFileSize(app, n)

    @Test
    fun scanSortsFilesIntoGroups() {
        val root = setUpStorage()
        fill(root)
        val a = start()
        val ad = scanned(a)
        // There are seven groups, and group 5 is present though empty; images come largest first,
        // 3000, 2000 then 1000 bytes, while the empty, hidden and Android files are left out.
        assertEquals(7, ad.groupCount)
        assertEquals(listOf("big.jpg", "mid.jpeg", "small.png"), names(ad, 0))
        assertEquals(listOf(listOf("clip.mp4"), listOf("song.mp3"), listOf("a.pdf"), listOf("a.zip"), listOf(), listOf("app.apk")),
            (1..6).map { names(ad, it) })
        val row = ad.getGroupView(0, false, null, list(a))
        // The group header adds up its items: 3000 + 2000 + 1000 = 6000 bytes.
        assertEquals("3 items, " + fmt(6000), row.findViewById<TextView>(R.id.itemCountText).text.toString())
        waitFor { a.findViewById<TextView>(R.id.spaceText).text.isNotEmpty() }
        assertTrue(a.findViewById<TextView>(R.id.spaceText).text.endsWith(" / " + fmt(root.totalSpace)))
        // Without an SD card the SD usage row stays hidden; sdCardRowShowsItsUsage checks the
        // opposite case.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressLayout).visibility)
    }

    /**
     * Sets the all-files access mode that AppOpsManager reports for this app's uid and package.
     */
    private fun setAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idle()
    }
    /**
     * Reads the title from the AppCompat dialog layout; a dialog without one gives the string
     * null.
     */
    private fun title(d: AlertDialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()
    /**
     * The tests click rows built straight from the adapter, not rows on screen, and expect that to
     * change the selection.
     */
    private fun click(ad: ExpandableListAdapter, g: Int, c: Int) = ad.getChildView(g, c, false, null, null).performClick()
    private fun groupBox(a: ScanningActivity, g: Int) = list(a).expandableListAdapter
        .getGroupView(g, false, null, list(a)).findViewById<CheckBox>(R.id.multiselectCheckbox)
    /**
     * The scanner field is private, so it is read by reflection to check isScanning and isStopped.
     */
    private fun scannerOf(a: ScanningActivity) =
        ScanningActivity::class.java.getDeclaredField("scanner").apply { isAccessible = true }.get(a) as FileScanner
    private fun subtitle(a: ScanningActivity) = a.supportActionBar!!.subtitle.toString()

    @Test
    fun withoutAllFilesAccessAsksThenScansOnceGranted() {
        put(setUpStorage(), "DCIM/a.jpg", 10)
        setAccess(AppOpsManager.MODE_IGNORED)
        val a = start()
        // With access ignored the activity asks before scanning, and the list has no adapter yet.
        assertEquals(a.getString(R.string.permission_request), title(alert()))
        alert().press(DialogInterface.BUTTON_POSITIVE)
        val sent = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, sent.intent.action)
        assertEquals("package:" + app.packageName, sent.intent.dataString)
        assertNull(list(a).expandableListAdapter)
        setAccess(AppOpsManager.MODE_ALLOWED)
        // The result is CANCELED, yet access is now allowed and the scan still starts, so the
        // activity checks the mode again instead of relying on the result code.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null)
        idle(200)
        assertEquals(listOf("a.jpg"), names(scanned(a), 0))
    }

    @Test
    fun deniedAccessShowsToastAndAsksAgain() {
        setUpStorage()
        setAccess(AppOpsManager.MODE_ERRORED)
        val a = start()
        alert().press(DialogInterface.BUTTON_POSITIVE)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        // With access still refused the activity shows a toast and, 1000 ms later, exactly one new
        // request dialog.
        assertEquals(a.getString(R.string.check_permissions), ShadowToast.getTextOfLatestToast())
        val shown = ShadowDialog.getShownDialogs().size
        idle(1000)
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        assertEquals(a.getString(R.string.permission_request), title(alert()))
    }

    @Test
    fun sdCardRowShowsItsUsage() {
        fill(setUpStorage(withSdCard = true))
        val a = start()
        scanned(a)
        // With an SD card the usage row appears, and its total is the SD root's total space.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.progressLayout).visibility)
        waitFor { a.findViewById<TextView>(R.id.sizeText).text.isNotEmpty() }
        assertTrue(a.findViewById<TextView>(R.id.sizeText).text.endsWith(" / " + fmt(sdCardRoot!!.totalSpace)))
    }

    @Test
    fun tappingRowsAndGroupBoxShowsSelection() {
        fill(setUpStorage())
        val a = start()
        val ad = scanned(a)
        // Rows 0 and 2 of group 0 are big.jpg and small.png, 3000 + 1000 = 4000 bytes; the group
        // box then selects all three for 6000.
        click(ad, 0, 0)
        click(ad, 0, 2)
        assertEquals("2 files, " + fmt(4000), subtitle(a))
        groupBox(a, 0).performClick()
        // The subtitle changes some time after the group box is pressed, unlike a row tap, so its
        // first digit is awaited.
        waitFor { subtitle(a).startsWith("3") }
        assertEquals("3 files, " + fmt(6000), subtitle(a))
    }

    @Test
    fun deselectingKeepsCountAndSizeInStep() {
        fill(setUpStorage())
        val a = start()
        val ad = scanned(a)
        // mid.jpeg (2000) is selected, clip.mp4 (5000) is added and mid.jpeg is dropped again,
        // leaving one file of 5000; the group box then adds 6000 bytes of images for 11000, and a
        // second press takes them off again.
        click(ad, 0, 1)
        click(ad, 1, 0)
        click(ad, 0, 1)
        assertEquals("1 files, " + fmt(5000), subtitle(a))
        groupBox(a, 0).performClick()
        waitFor { subtitle(a).startsWith("4") }
        assertEquals("4 files, " + fmt(11000), subtitle(a))
        groupBox(a, 0).performClick()
        waitFor { subtitle(a).startsWith("1") }
        assertEquals("1 files, " + fmt(5000), subtitle(a))
        click(ad, 1, 0)
        // Deselecting the last file empties the subtitle instead of showing zero.
        assertEquals("", subtitle(a))
        // A rescan drops the selection with its size.
        click(ad, 1, 0)
        // The rescan starts only once the first scan is idle, and a click on the new adapter must
        // count from zero: small.png alone, 1000 bytes.
        waitFor { !scannerOf(a).isScanning }
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        idle()
        assertEquals("", subtitle(a))
        val fresh = scanned(a)
        waitFor { !scannerOf(a).isScanning }
        click(fresh, 0, 2)
        assertEquals("1 files, " + fmt(1000), subtitle(a))
    }

    @Test
    fun statusAreaDeletesSelectedFiles() {
        val root = setUpStorage()
        fill(root)
        val a = start()
        val ad = scanned(a)
        // Without a selection the status area only shows a toast.
        a.findViewById<View>(R.id.emptyLayout).performClick()
        assertEquals(a.getString(R.string.select_files_first), ShadowToast.getTextOfLatestToast())
        click(ad, 0, 0)
        click(ad, 0, 1)
        a.findViewById<View>(R.id.emptyLayout).performClick()
        alert().press(DialogInterface.BUTTON_POSITIVE)
        // Deleting big.jpg and mid.jpeg leaves small.png as the group's only item, and the
        // selection is cleared.
        waitFor { ad.getChildrenCount(0) == 1 && subtitle(a).isEmpty() }
        assertFalse(File(root, "DCIM/big.jpg").exists() || File(root, "Pictures/mid.jpeg").exists())
        assertTrue(File(root, "DCIM/small.png").exists())
        val row = ad.getGroupView(0, false, null, list(a))
        assertEquals("1 item, " + fmt(1000), row.findViewById<TextView>(R.id.itemCountText).text.toString())
        click(ad, 0, 0)
        assertEquals("1 files, " + fmt(1000), subtitle(a))
    }

    /**
     * Back shows the exit sheet instead of finishing, and the sheet must already be showing when
     * this returns.
     */
    private fun backSheet(a: ScanningActivity): AdBottomSheetDialog {
        a.onBackPressedDispatcher.onBackPressed()
        val sheet = ShadowDialog.getLatestDialog() as AdBottomSheetDialog
        assertTrue(sheet.isShowing)
        return sheet
    }

    @Test
    fun backOffersExitThatStopsARunningScan() {
        fill(setUpStorage())
        val a = start()
        // Only one idle pass runs, so the scan is still going when back is pressed.
        idle()
        val sheet = backSheet(a)
        assertEquals(a.getString(R.string.wait_scanning_in_progress), sheet.findViewById<TextView>(R.id.callList)!!.text.toString())
        sheet.findViewById<View>(R.id.mine)!!.performClick()
        assertTrue(a.isFinishing && !sheet.isShowing)
        val scanner = scannerOf(a)
        // Exiting mid-scan sets the scanner's stop flag; the scan then winds down and the list
        // never gets an adapter.
        assertTrue(scanner.isStopped)
        waitFor { !scanner.isScanning }
        assertNull(list(a).expandableListAdapter)

        // After a finished scan the sheet asks a plain exit question, and leaving does not stop
        // the scanner.
        val done = start()
        scanned(done)
        val exit = backSheet(done)
        assertEquals("Do you want to exit the app?", exit.findViewById<TextView>(R.id.callList)!!.text.toString())
        exit.findViewById<View>(R.id.mine)!!.performClick()
        assertTrue(done.isFinishing && !scannerOf(done).isStopped)
    }

    /** Starts the screen until the rate prompt shows; returns the start's number and the prompt. */
    private fun startsUntilRatePrompt(max: Int): Pair<Int, AlertDialog>? {
        // A start counts as prompting only when a new dialog appeared and its title is the rating
        // one; the count carries over between activity instances.
        for (i in 1..max) {
            val shown = ShadowDialog.getShownDialogs().size
            start()
            if (ShadowDialog.getShownDialogs().size > shown && title(alert()) == app.getString(R.string.hidden_emoji))
                return i to alert()
        }
        return null
    }

    @Test
    fun eighthStartAsksForRatingUntilRated() {
        setUpStorage()
        val (n, prompt) = startsUntilRatePrompt(9)!!
        // The prompt comes on the eighth start; a positive press opens a view intent, and no later
        // start within nine asks again.
        assertEquals(8, n)
        prompt.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        assertNull(startsUntilRatePrompt(9))
    }

    @Test
    fun cancelRestartsTheCountAndMenuRateEndsIt() {
        setUpStorage()
        // A negative press restarts the count, so the next prompt is again eight starts away;
        // choosing rate from the menu then stops it.
        startsUntilRatePrompt(9)!!.second.press(DialogInterface.BUTTON_NEGATIVE)
        val (n, _) = startsUntilRatePrompt(9)!!
        assertEquals(8, n)
        start().onOptionsItemSelected(RoboMenuItem(R.id.action_rate))
        assertNull(startsUntilRatePrompt(9))
    }

    /** Only SDK 35 runs here, so the Android 6-10 branch is reached by the version number alone. */
    @Test
    fun android10AsksAtRuntimeAndScansWhenGranted() {
        put(setUpStorage(), "DCIM/a.jpg", 10)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field shared by every test in the JVM, so it is put back in finally
        // even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            val a = start()
            val asked = shadowOf(a).lastRequestedPermission
            // 2909 is the request code the activity gives its runtime storage request.
            assertEquals(2909, asked.requestCode)
            // -1 is PERMISSION_DENIED for both permissions, which brings a toast and, after 1000
            // ms, a fresh request.
            a.onRequestPermissionsResult(2909, asked.requestedPermissions, intArrayOf(-1, -1))
            idle()
            assertEquals(a.getString(R.string.check_permissions), ShadowToast.getTextOfLatestToast())
            idle(1000)
            assertNotSame(asked, shadowOf(a).lastRequestedPermission)
            // 0 is PERMISSION_GRANTED, and the scan then lists the seeded file.
            a.onRequestPermissionsResult(2909, asked.requestedPermissions, intArrayOf(0, 0))
            assertEquals(listOf("a.jpg"), names(scanned(a), 0))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
