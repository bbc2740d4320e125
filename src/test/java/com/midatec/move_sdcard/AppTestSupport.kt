package com.midatec.move_sdcard

import android.app.Application
import android.os.Environment
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.test.core.app.ApplicationProvider
import com.midatec.move_sdcard.activity.MoveToSdcardActivity
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Robolectric starts the application anew for each test in the same class loader, so the
 * process-wide state that outlives it is cleared after each test: Picasso's singleton, which MyApp
 * sets at every start, a move that a test left running (once it has ended), and the night mode and
 * app locale that a test chose (left set, they would recreate the old test's activities in the next
 * test).
 */
abstract class AppTestSupport {
    protected val app: Application get() = ApplicationProvider.getApplicationContext()

    @After
    fun clearPicassoSingleton() {
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // A move that the test left running ends first; else its end would read a later test's stop flag.
        MoveToSdcardActivity.task?.let { task -> waitFor { task.statusTitle == app.getString(R.string.md_done) } }
        MoveToSdcardActivity::class.java.getDeclaredField("task").apply { isAccessible = true }.set(null, null)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        sdCardRoot = null
    }

    protected fun idle(millis: Long = 0) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    }

    /** Runs the main looper while the app's IO work goes on in real time, until [done] holds. */
    protected fun waitFor(timeoutMillis: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle(20)
        }
    }

    /**
     * The primary storage root (all-files access held, as Robolectric's app ops allow by default);
     * with [withSdCard], a removable volume too, which tests see through [SdCardContextShadow].
     * Robolectric keeps the same folders for the tests of a class, so they are emptied first.
     */
    protected fun setUpStorage(withSdCard: Boolean = false): File {
        val primary = ShadowEnvironment.addExternalDir("emulated0")
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath())
        shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
        if (withSdCard) {
            val sd = ShadowEnvironment.addExternalDir("sdcard1")
            ShadowEnvironment.setExternalStorageRemovable(File(sd, FILES_DIR), true)
            sdCardRoot = sd
        }
        listOfNotNull(primary, sdCardRoot).forEach { root -> root.listFiles()!!.forEach { it.deleteRecursively() } }
        return primary
    }

    companion object {
        const val FILES_DIR = "Android/data/com.midatec.move_sdcard/files"
        var sdCardRoot: File? = null
    }
}

/** Gives the app's external files dirs on the primary root and, when set, on the SD card. */
@Implements(className = "android.app.ContextImpl")
class SdCardContextShadow : ShadowContextImpl() {
    @Implementation
    override fun getExternalFilesDirs(type: String?): Array<File> {
        val dirs = listOfNotNull(Environment.getExternalStorageDirectory(), AppTestSupport.sdCardRoot)
        return dirs.map { File(it, AppTestSupport.FILES_DIR) }.toTypedArray()
    }
}
