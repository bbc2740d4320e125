/*
 * Tests the scanning screen's menu and the billing callbacks. Refresh rescans, rate opens the
 * store page, share wraps a send intent in a chooser, and remove-ads offers a buy sheet whose
 * purchase fails. Settings opens links and applies language and theme choices. The purchase state
 * is read from a serialized string in a files-dir mark file. Billing updates either rewrite that
 * mark or show an alert.
 */
package com.midatec.move_sdcard

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import ads.BuyBottomSheet
import app.ads.AppPrefs
import app.media.BillingManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.midatec.move_sdcard.activity.OurAppsActivity
import com.midatec.move_sdcard.activity.ScanningActivity
import com.midatec.move_sdcard.settings.MySettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Matches a text view anywhere in the tree, whether or not it is visible.
 */
private fun View.showsText(text: String): Boolean =
    (this is TextView && this.text.toString() == text) ||
        (this is ViewGroup && (0 until childCount).any { getChildAt(it).showsText(text) })

private fun Dialog.showsText(text: String) = window!!.decorView.showsText(text)

@RunWith(RobolectricTestRunner::class)
class MainMenuTest : AppTestSupport() {
    private val mark get() = File(app.filesDir, "data3")
    // Returns null when the mark is missing or is not a serialized string.
    private fun readMark(): String? = runCatching { ObjectInputStream(mark.inputStream()).use { it.readObject() as String } }.getOrNull()
    private fun writeMark(s: String) = ObjectOutputStream(mark.outputStream()).use { it.writeObject(s) }

    @Test
    fun menuRefreshesRatesSharesSellsAndOpensSettings() {
        val root = setUpStorage()
        File(root, "a.jpg").writeBytes(ByteArray(10))
        // A store app that can open the app's page, so the remove-ads item is offered.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        val act = Robolectric.buildActivity(ScanningActivity::class.java).setup().get()
        val list = act.findViewById<ExpandableListView>(R.id.expandableList)
        waitFor { list.visibility == View.VISIBLE && list.expandableListAdapter != null }
        // Group 0 holds the image count from the first scan.
        val images = list.expandableListAdapter.getChildrenCount(0)
        // After the scan, refresh rescans.
        File(root, "b.jpg").writeBytes(ByteArray(20))
        act.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        idle()
        // The refresh hides the list while it rescans.
        assertEquals(View.GONE, list.visibility)
        // The rescan's walk and pause end off the main thread, but the scan ends only on the main
        // looper, which stays still here: a refresh now does nothing.
        Thread.sleep(2000)
        File(root, "c.jpg").writeBytes(ByteArray(30))
        act.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        waitFor { list.visibility == View.VISIBLE }
        // Only one more image: b.jpg from the first rescan. c.jpg was written after that walk, and
        // the second refresh did nothing.
        assertEquals(images + 1, list.expandableListAdapter.getChildrenCount(0))

        act.onOptionsItemSelected(RoboMenuItem(R.id.action_rate))
        assertEquals("market://details?id=com.midatec.move_sdcard", shadowOf(act).nextStartedActivity.data.toString())
        act.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        val chooser = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(app.getString(R.string.check_out_this_amazing_app), send.getStringExtra(Intent.EXTRA_TEXT))

        // Remove ads: the sheet offers the stand-in's (missing) price; buying ends in the error alert.
        val menu = act.findViewById<Toolbar>(R.id.toolbar).menu
        // The item becomes visible once the menu is built with the store intent resolvable and no
        // mark.
        waitFor { menu.findItem(R.id.action_check)?.isVisible == true }
        act.onOptionsItemSelected(RoboMenuItem(R.id.action_check))
        waitFor { ShadowDialog.getLatestDialog() is BuyBottomSheet }
        val buy = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.convertButton)
        // The label ends after the space because no price was found.
        assertEquals("Buy ", buy.text.toString())
        buy.performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().showsText(app.getString(R.string.err_purchase_title)))
        // A failed purchase does not write "Success".
        assertNotEquals("Success", readMark())
        // Bought (the mark written here): the item hides when the menu is built again.
        writeMark("Success")
        // Rebuilding the menu reads the mark again.
        act.invalidateOptionsMenu()
        waitFor { menu.findItem(R.id.action_check)?.isVisible == false }

        act.onOptionsItemSelected(RoboMenuItem(R.id.action_settings))
        val settingsIntent = shadowOf(act).nextStartedActivity
        assertEquals(MySettingsActivity::class.java.name, settingsIntent.component!!.className)
        val settings = Robolectric.buildActivity(MySettingsActivity::class.java, settingsIntent).setup().get()
        // The settings fragment is looked up in its container to reach the preferences.
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        fragment.findPreference<Preference>("moreapps")!!.performClick()
        assertEquals(app.getString(R.string.more_apps_url), shadowOf(settings).nextStartedActivity.data.toString())
        fragment.findPreference<Preference>("privacypolicy")!!.performClick()
        val policy = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(app.getString(R.string.privacy_policy_url), policy.data.toString())
        // A choice in a list, as its dialog makes it: the change listener, then the stored value.
        fun ListPreference.choose(v: String) { if (callChangeListener(v)) value = v }
        // Choosing de sets the app locale through AppCompatDelegate.
        fragment.findPreference<ListPreference>("app_language")!!.choose("de")
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // Theme value 1 gives night mode yes and is also stored in the app's prefs.
        fragment.findPreference<ListPreference>("app_theme_val")!!.choose("1")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("1", AppPrefs.getThemeMode(app))
    }

    // Builds a BillingResult with the given response code through its one-Int declared
    // constructor, made accessible by reflection.
    private fun result(code: Int) = BillingResult::class.java.getDeclaredConstructor(Int::class.java)
        .apply { isAccessible = true }.newInstance(code)

    // A purchase of the app's product with the given state, unacknowledged and with a fixed token.
    private fun purchase(state: Int) = object : Purchase() {
        override fun getPurchaseState() = state
        override fun getProducts() = listOf("com.midatec.move_sdcard.inapp")
        override fun isAcknowledged() = false
        override fun getPurchaseToken() = "token"
    }

    @Test
    fun purchaseUpdatesWriteTheMarkOrAlert() {
        val act = Robolectric.buildActivity(OurAppsActivity::class.java).setup().get()
        // The callback does nothing; the test reads only the mark and the dialogs.
        val billing = BillingManager(act) {}
        // The stand-in finds no purchase at start: not bought.
        waitFor { readMark() == "failed" }

        // An OK result with a purchased item writes "Success" and shows the thanks alert.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(Purchase.PurchaseState.PURCHASED)))
        // The mark is written on an IO thread; the alert follows once the main thread resumes.
        waitFor { ShadowDialog.getLatestDialog()?.showsText(app.getString(R.string.purchase_successful_title)) == true }
        val thanks = ShadowDialog.getLatestDialog()
        assertEquals("Success", readMark())

        // A cancel shows no new dialog and leaves the mark alone.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        idle()
        assertSame(thanks, ShadowDialog.getLatestDialog())
        assertEquals("Success", readMark())

        // An OK result with state 0 rewrites the mark to "failed" without any dialog.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(0)))
        waitFor { readMark() == "failed" }
        assertSame(thanks, ShadowDialog.getLatestDialog())

        // An unavailable item shows the error alert for fetching purchases.
        billing.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null)
        idle()
        assertTrue(ShadowDialog.getLatestDialog().showsText(app.getString(R.string.err_getting_purchases_title)))
    }
}
