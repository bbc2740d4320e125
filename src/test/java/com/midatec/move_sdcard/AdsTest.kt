/*
 * Tests ads across the screens. Before each test, AdManager's static ad fields are cleared by
 * reflection, the initialized flag is reset and the counter is set to 1. The tests cover banners,
 * the exit sheet's native ad, interstitial counting and preloading, replacement of stale
 * interstitials, and showing no ads once the purchase mark exists. Asynchronous loads are awaited
 * by running the looper in real time.
 */
package com.midatec.move_sdcard

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.ViewGroup
import android.widget.LinearLayout
import ads.AdBottomSheetDialog
import app.ads.AdCounter
import app.ads.AdManager
import app.media.MediaItem
import app.media.SelectionState
import app.transfer.AppContext
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.midatec.move_sdcard.activity.FolderViewChildActivity
import com.midatec.move_sdcard.activity.MoveToSdcardActivity
import com.midatec.move_sdcard.activity.ScanningActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.io.ObjectOutputStream
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTestSupport() {
    /**
     * The fields are static, so get and set take a null receiver.
     */
    private fun field(name: String) = AdManager::class.java.getDeclaredField(name).apply { isAccessible = true }
    private fun ad(): Any? = field("interstitialAd").get(null)

    @Before
    fun resetAds() {
        // These static fields outlive each test's application, so a loaded ad from one test would
        // leak into the next.
        listOf("bannerAd", "interstitialAd").forEach { field(it).set(null, null) }
        field("interstitialLoading").set(null, false)
        SelectionState.INSTANCE.isAdsInitialized = false
        AdCounter.setCount(app, 1)
    }

    /**
     * Gives the active network a Wi-Fi transport, so capability checks see a connection.
     */
    private fun connectWifi() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Only direct children are checked; nested views are not searched.
     */
    private fun hasChild(g: ViewGroup, c: Class<*>) = (0 until g.childCount).any { c.isInstance(g.getChildAt(it)) }

    /**
     * The one-file selection is set before the grid activity is built, so the grid opens with it.
     */
    private fun folderGrid(file: File): FolderViewChildActivity {
        SelectionState.INSTANCE.selectedFiles = arrayListOf(MediaItem().apply { name = file.path; size = file.length() })
        return Robolectric.buildActivity(FolderViewChildActivity::class.java,
            Intent(app, FolderViewChildActivity::class.java).putExtra("IS_IMAGE", true)).setup().get()
    }

    private fun loadInterstitial(a: AppContext) {
        AdManager.loadInterstitialAd(a)
        // Loading is asynchronous, so the looper runs until the static field holds an ad.
        waitFor { ad() != null }
    }

    @Test
    fun bannersExitSheetNativeAdAndConsentRunOnTheScreens() {
        val root = setUpStorage()
        val photo = File(root, "DCIM/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
        connectWifi()
        val main = Robolectric.buildActivity(ScanningActivity::class.java, Intent(app, ScanningActivity::class.java)).setup().get()
        val mainHeader = main.findViewById<LinearLayout>(R.id.headerLayout)
        waitFor { hasChild(mainHeader, AdView::class.java) }
        assertTrue(SelectionState.INSTANCE.isAdsInitialized)
        // The consent request is seen only through the log under this tag.
        assertTrue(ShadowLog.getLogsForTag("MoveToSd").any { it.msg == "GdprConsentForm called" })

        // Back on the main screen opens the exit sheet instead of finishing, and the sheet's
        // container later gets a native ad.
        main.onBackPressedDispatcher.onBackPressed()
        val sheet = ShadowDialog.getLatestDialog() as AdBottomSheetDialog
        assertTrue(sheet.isShowing)
        waitFor { hasChild(sheet.findViewById(R.id.alarm)!!, NativeAdView::class.java) }

        val grid = folderGrid(photo)
        val gridHeader = grid.findViewById<LinearLayout>(R.id.headerLayout)
        waitFor { hasChild(gridHeader, AdView::class.java) }
        // Once the grid's header has a banner, the main header no longer has one.
        assertFalse(hasChild(mainHeader, AdView::class.java))

        // The move screen is opened with an empty selection.
        SelectionState.INSTANCE.selectedFiles = ArrayList()
        val move = Robolectric.buildActivity(MoveToSdcardActivity::class.java, Intent(app, MoveToSdcardActivity::class.java)).setup().get()
        waitFor { hasChild(move.findViewById(R.id.headerLayout), AdView::class.java) }
    }

    @Test
    fun interstitialCountsPreloadsFromFiveShowsAtSixAndForceShowsAnyLoadedAd() {
        SelectionState.INSTANCE.isAdsInitialized = true
        val a = Robolectric.buildActivity(AppContext::class.java).setup().get()
        // Each call adds one to the count: it goes from 1 to 4 after three calls, as the check
        // below shows once the looper has run.
        repeat(3) { assertFalse(AdManager.showInterstitialIfReady(a)) }
        repeat(10) { Thread.sleep(20); idle(20) }
        assertEquals(4, AdCounter.getCount(a))
        // At 4 there is no preload yet.
        assertNull(ad())
        // This call raises the count to 5 and starts the preload.
        assertFalse(AdManager.showInterstitialIfReady(a))
        waitFor { ad() != null }
        // The ad is loaded, but this call only raises the count from 5 to 6.
        assertFalse(AdManager.showInterstitialIfReady(a))
        assertEquals(6, AdCounter.getCount(a))
        // With the count at 6 on entry, the ad is shown, the count resets to 1 and the field
        // empties.
        assertTrue(AdManager.showInterstitialIfReady(a))
        assertEquals(1, AdCounter.getCount(a))
        assertNull(ad())

        // A forced show with no loaded ad returns false.
        assertFalse(AdManager.showInterstitialIfReady(a, true))
        loadInterstitial(a)
        // A forced show of a loaded ad leaves the count at 1.
        assertTrue(AdManager.showInterstitialIfReady(a, true))
        assertEquals(1, AdCounter.getCount(a))
    }

    @Test
    fun interstitialOlderThanAnHourIsReplacedNotShownAtSix() {
        SelectionState.INSTANCE.isAdsInitialized = true
        val a = Robolectric.buildActivity(AppContext::class.java).setup().get()
        loadInterstitial(a)
        val stale = ad()
        // Backdates the load by 3,601,000 ms, one second past an hour.
        field("interstitialLoadTime").set(null, Date().time - 3_601_000)
        AdCounter.setCount(a, 6)
        // The ad is too old at 6, so it is not shown. The count moves to 7 and a new load replaces
        // it.
        assertFalse(AdManager.showInterstitialIfReady(a))
        assertEquals(7, AdCounter.getCount(a))
        waitFor { ad() !== stale }
        // At 3,500,000 ms the ad is under an hour old, and with the count at 7 it is shown.
        field("interstitialLoadTime").set(null, Date().time - 3_500_000)
        assertTrue(AdManager.showInterstitialIfReady(a))
    }

    @Test
    fun boughtLoadsAndShowsNoAds() {
        val root = setUpStorage()
        val photo = File(root, "a.jpg").apply { writeBytes(ByteArray(100)) }
        connectWifi()
        SelectionState.INSTANCE.isAdsInitialized = true
        val a = Robolectric.buildActivity(AppContext::class.java).setup().get()
        loadInterstitial(a)
        // The purchase mark is written after an ad was already loaded.
        ObjectOutputStream(File(app.filesDir, "data3").outputStream()).use { it.writeObject("Success") }
        AdCounter.setCount(a, 6)

        val grid = folderGrid(photo)
        // Even a forced show returns false while bought.
        assertFalse(AdManager.showInterstitialIfReady(grid, true))
        field("interstitialAd").set(null, null)
        AdManager.loadInterstitialAd(grid)
        val sheet = AdBottomSheetDialog(grid).apply { show() }
        // Gives any asynchronous banner or native loads time to finish before the checks.
        repeat(15) { Thread.sleep(20); idle(20) }
        assertFalse(hasChild(grid.findViewById(R.id.headerLayout), AdView::class.java))
        assertEquals(0, sheet.findViewById<ViewGroup>(R.id.alarm)!!.childCount)
        assertNull(ad())
        // While bought, the count stays at 6.
        assertEquals(6, AdCounter.getCount(a))
    }
}
