package com.midatec.move_sdcard

import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ApplicationProvider
import app.ads.AppPrefs
import app.media.ByteArrayRequestHandler
import app.media.ContextRequestHandler
import com.midatec.move_sdcard.activity.ScanningActivity
import com.midatec.move_sdcard.activity.StartActivity
import com.midatec.move_sdcard.activity.WelcomeActivity
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartRouteTest : AppTestSupport() {
    @Test
    fun firstLaunchOpensIntroThenLaterLaunchOpensScanning() {
        // MyApp's set-up ran: the stored theme (none yet: follow the system) and Picasso's handlers.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        val handlers = Picasso::class.java.getDeclaredField("requestHandlers")
            .apply { isAccessible = true }.get(Picasso.get()) as List<*>
        assertTrue(handlers.any { it is ByteArrayRequestHandler } && handlers.any { it is ContextRequestHandler })

        val first = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertEquals(WelcomeActivity::class.java.name, landedOn(first))
        assertTrue(first.isFinishing)

        AppPrefs.setFirstLaunch(ApplicationProvider.getApplicationContext(), false)
        val later = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertEquals(ScanningActivity::class.java.name, landedOn(later))
        assertTrue(later.isFinishing)
    }

    private fun landedOn(start: StartActivity): String {
        val screen = shadowOf(start).nextStartedActivity.component!!.className
        println("StartActivity landed on $screen")
        return screen
    }
}
