/*
 * Tests the first-launch flow. The start screen opens the intro, and Next moves from the first
 * page's text to the second's. Skip opens scanning, finishes the intro and clears the first-launch
 * flag. After that, a new start screen goes straight to scanning.
 */
package com.midatec.move_sdcard

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.ads.AppPrefs
import com.midatec.move_sdcard.activity.ScanningActivity
import com.midatec.move_sdcard.activity.StartActivity
import com.midatec.move_sdcard.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroTest : AppTestSupport() {
    /**
     * Flattens the view tree depth-first, starting with the view itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * isShown also requires every ancestor to be visible, so texts on pages that are off screen or
     * hidden are left out.
     */
    private fun shown(v: View) = views(v).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }

    @Test
    fun introSkipOpensScanningAndClearsFirstLaunch() {
        // On a first launch, the start screen's next activity is the intro.
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intro = Robolectric.buildActivity(
            WelcomeActivity::class.java, shadowOf(start).nextStartedActivity
        ).setup().get()
        val root = intro.window.decorView
        // Buttons are found by their exact English label.
        fun button(t: String) = views(root).first { it is Button && it.text == t }
        assertTrue(shown(root).contains(intro.getString(R.string.we_make_storage_easier)))

        button("Next").performClick()
        assertTrue(shown(root).contains(intro.getString(R.string.organize_and_uncluttered)))
        assertFalse(shown(root).contains(intro.getString(R.string.we_make_storage_easier)))

        button("Skip").performClick()
        assertEquals(ScanningActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
        assertFalse(AppPrefs.isFirstLaunch(app))
        // With the flag cleared, the start screen skips the intro.
        val later = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertEquals(ScanningActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }
}
