/*
 * Checks the about screen before and after purchase. With no purchase mark, the ad-free label is
 * hidden and the more-apps text opens a view intent for the configured URL. Once a serialized
 * "Success" is in the files-dir mark file, a newly started screen shows the label.
 */
package com.midatec.move_sdcard

import android.content.Intent
import android.view.View
import com.midatec.move_sdcard.activity.OurAppsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class AboutTest : AppTestSupport() {
    /**
     * Each call builds and resumes a fresh activity, so its views reflect the stored state at that
     * moment.
     */
    private fun start() = Robolectric.buildActivity(OurAppsActivity::class.java, Intent(app, OurAppsActivity::class.java)).setup().get()

    @Test
    fun adFreeLabelOnlyWhenBoughtAndMoreAppsOpensStore() {
        val free = start()
        assertEquals(View.GONE, free.findViewById<View>(R.id.adfree_version).visibility)
        free.findViewById<View>(R.id.more_apps_text).performClick()
        val link = shadowOf(free).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(app.getString(R.string.more_apps_url), link.data.toString())

        // Bought: the purchase mark, written as the app writes it.
        ObjectOutputStream(File(app.filesDir, "data3").outputStream()).use { it.writeObject("Success") }
        // The label is checked on a screen started after the mark was written, not on the first
        // one.
        assertEquals(View.VISIBLE, start().findViewById<View>(R.id.adfree_version).visibility)
    }
}
