/*
 * Checks how each kind of scanned file is opened and how the image viewer and media player behave.
 * openFromList writes one file under Media and waits for the scan list to hold it in the given
 * group. It then taps the item's icon or long-presses its row and returns the intent the scan
 * screen started; the viewer or player is built from that intent. The player tests drive it with
 * real touch streams from swipe and through the seek bar listener. EmbeddedPictureShadow, declared
 * at the end, gives the audio and Picasso handler tests a fixed picture while counting the
 * retrievers opened and released.
 */
package com.midatec.move_sdcard

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import app.media.ByteArrayRequestHandler
import app.media.MediaItem
import app.transfer.AppContext
import app.util.openFile
import com.github.chrisbanes.photoview.PhotoView
import com.midatec.move_sdcard.activity.ImageViewerActivity
import com.midatec.move_sdcard.activity.ScanningActivity
import com.midatec.move_sdcard.activity.VideoPlayerActivity
import com.squareup.picasso.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import utils.formatTime
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class OpenFileTest : AppTestSupport() {
    /**
     * Set by openFromList and read after it returns, so each test compares paths against the file
     * it has just written.
     */
    private lateinit var file: File

    /** Scans a storage holding only [name], then taps the icon (or long-presses the row) of group [group]'s item. */
    private fun openFromList(name: String, group: Int, bytes: ByteArray = ByteArray(64) { 1 }, longPress: Boolean = false, root: File = setUpStorage()): Intent {
        file = File(root, "Media/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        val act = Robolectric.buildActivity(ScanningActivity::class.java).setup().get()
        val list = act.findViewById<ExpandableListView>(R.id.expandableList)
        var index = -1
        // The adapter is searched by MediaItem.name, which holds the absolute path; index stays -1
        // until the list is shown and the item is in the group.
        waitFor {
            val adapter = list.expandableListAdapter
            if (list.visibility == View.VISIBLE && adapter != null) index = (0 until adapter.getChildrenCount(group))
                .indexOfFirst { (adapter.getChild(group, it) as MediaItem).name == file.absolutePath }
            index >= 0
        }
        // The row is built straight from the adapter instead of taken from the list's children, so
        // the click works whether or not the row is on screen.
        val row = list.expandableListAdapter.getChildView(group, index, true, null, list)
        if (longPress) row.performLongClick() else row.findViewById<View>(R.id.iconImg).performClick()
        // Robolectric records the started intent instead of launching it, so the caller builds the
        // target activity from it.
        return shadowOf(act).nextStartedActivity
    }

    /**
     * A blank size-by-size ARGB image encoded as PNG, giving a small picture that can be decoded.
     */
    private fun png(size: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun startPlayer(intent: Intent) = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()

    /** A vertical drag at [x] on the player's root, [steps] moves of 30 px, then the finger lifts. */
    private fun swipe(root: View, x: Float, steps: Int, up: Boolean) {
        // All events share one down time and are spaced 10 ms apart, starting at half the root's
        // height, so 10 steps move the finger 300 px.
        val t = SystemClock.uptimeMillis()
        var y = root.height / 2f
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        repeat(steps) {
            y += if (up) -30f else 30f
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * (it + 1), MotionEvent.ACTION_MOVE, x, y, 0))
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * (steps + 1), MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun imageOpensViewerAndTapTogglesToolbar() {
        // Group 0 holds the image; the viewer gets the path under the filepath extra, while the
        // video player reads video_path.
        val intent = openFromList("photo.png", 0, png(8))
        assertEquals(ImageViewerActivity::class.java.name, intent.component!!.className)
        assertEquals(file.absolutePath, intent.getStringExtra("filepath"))

        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        val photo = viewer.findViewById<PhotoView>(R.id.cover)
        // The locale view going away is taken as the end of loading, after which the photo must
        // have a drawable.
        waitFor { viewer.findViewById<View>(R.id.locale).visibility == View.GONE }
        assertNotNull(photo.drawable)
        val toolbar = viewer.findViewById<View>(R.id.toolbar)
        photo.performClick()
        // Each tap toggles the toolbar, and 600 ms of idle time lets the show or hide finish
        // before its visibility is read.
        idle(600)
        assertEquals(View.GONE, toolbar.visibility)
        photo.performClick()
        idle(600)
        assertEquals(View.VISIBLE, toolbar.visibility)
    }

    @Test
    fun videoPlaysPausesLocksAndGoesBack() {
        val intent = openFromList("clip.mp4", 1)
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(file.absolutePath, intent.getStringExtra("video_path"))

        val player = startPlayer(intent)
        assertEquals(file.absolutePath, shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoPath)
        val play = player.findViewById<ImageView>(R.id.playPauseButton)
        play.performClick()
        // The button image shows the next action, pause while playing and play while paused, and
        // is checked by the drawable's resource id.
        assertEquals(R.drawable.ic_pause, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)
        val video = player.findViewById<VideoView>(R.id.videoView)
        player.findViewById<View>(R.id.forwardButton).performClick()
        player.findViewById<View>(R.id.rewindButton).performClick()
        assertEquals(10_000, video.currentPosition)
        // The menu button turns the portrait screen to landscape.
        player.findViewById<View>(R.id.menuButton).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)

        val lock = player.findViewById<View>(R.id.lockButton)
        val topBar = player.findViewById<View>(R.id.topBar)
        // Lock hides the top bar as INVISIBLE, so its space is kept, and a second press brings it
        // back.
        lock.performClick()
        assertEquals(View.INVISIBLE, topBar.visibility)
        lock.performClick()
        assertEquals(View.VISIBLE, topBar.visibility)

        player.findViewById<View>(R.id.backButton).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    @Config(shadows = [EmbeddedPictureShadow::class])
    fun audioShowsPictureTitleAlbumArtistAndIgnoresBrightnessSwipes() {
        // serve resets both counters, so the later balance check covers only the retrievers opened
        // in this test.
        EmbeddedPictureShadow.serve(png(8))
        val root = setUpStorage()
        val path = File(root, "Media/song.mp3").absolutePath
        // The shadow's metadata is keyed by the exact path the player receives, so it is built
        // from the same root openFromList writes to; no artist is added.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album")
        val intent = openFromList("song.mp3", 2, root = root)
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)

        val player = startPlayer(intent)
        // The picture arrives even when a garbage collection runs while it loads.
        System.gc()
        val title = player.findViewById<TextView>(R.id.audioTitle)
        // The artist tag is absent: its place holds the placeholder.
        waitFor { title.text.toString() == "Song, Album, " + app.getString(R.string.title_not_specified) }
        val icon = player.findViewById<ImageView>(R.id.audioIcon)
        waitFor { icon.drawable is BitmapDrawable }
        assertEquals(View.VISIBLE, icon.visibility)
        // Every retriever the player opened must have been released once loading has settled.
        waitFor { EmbeddedPictureShadow.released.get() == EmbeddedPictureShadow.opened.get() }

        // On audio, a drag near the left edge, where brightness is set for video, must neither
        // show the brightness panel nor change the window, whose -1 leaves the system default.
        swipe(player.findViewById<ViewGroup>(R.id.videoPlayer).getChildAt(0), 5f, 10, up = true)
        assertEquals(View.GONE, player.findViewById<View>(R.id.brightnessLayout).visibility)
        assertEquals(-1f, player.window.attributes.screenBrightness)
    }

    @Test
    fun otherTypeOpensViewChooserThroughFileProvider() {
        // Group 3 holds the PDF; a long press opens it with ACTION_VIEW through the content
        // provider, which maps the storage root to external, and grants read access.
        val intent = openFromList("report.pdf", 3, longPress = true)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://com.midatec.move_sdcard/external/Media/report.pdf", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Without the provider flag, Android 7 and later still get the content URI.
        val act = Robolectric.buildActivity(AppContext::class.java).setup().get()
        // openFile called directly with the path must produce the same URI as the long press in
        // the list.
        act.openFile(file.absolutePath)
        assertEquals(intent.data, shadowOf(act).nextStartedActivity.data)
    }

    @Test
    @Config(shadows = [EmbeddedPictureShadow::class])
    fun embeddedPictureDecodesAtTheRequestedSize() {
        EmbeddedPictureShadow.serve(png(8))
        // The byte scheme URI goes to ByteArrayRequestHandler, and the 8x8 picture comes back
        // resized to 2 px wide with exactly one retriever released.
        val request = Request.Builder(Uri.parse("byte:/Music/song.mp3")).resize(2, 2).build()
        assertEquals(2, ByteArrayRequestHandler().load(request, 0)!!.bitmap!!.width)
        assertEquals(1, EmbeddedPictureShadow.released.get())
    }

    @Test
    fun formatTimeGivesMinutesOrHours() {
        // Values are milliseconds cut down to whole seconds: 999 ms is 0:00, 65 s is 1:05, 3 599
        // 999 ms stays 59:59, and 3725 s, one hour two minutes five seconds, switches to the hour
        // form 1:02:05.
        assertEquals("0:00", 999.formatTime())
        assertEquals("1:05", 65_000.formatTime())
        assertEquals("59:59", 3_599_999L.formatTime())
        assertEquals("1:02:05", 3_725_000L.formatTime())
    }

    @Test
    fun sideSwipesStayInRangeAndSeekBarMapsThousandths() {
        // The player needs no real file here, since an intent with a path is enough to build it.
        val player = startPlayer(Intent(app, VideoPlayerActivity::class.java).putExtra("video_path", "/x/clip.mp4"))
        val root = player.findViewById<ViewGroup>(R.id.videoPlayer).getChildAt(0)
        val width = app.resources.displayMetrics.widthPixels.toFloat()
        val volume = player.findViewById<TextView>(R.id.volumeText)
        val brightness = player.findViewById<TextView>(R.id.brightnessText)
        val max = app.getSystemService(AudioManager::class.java).getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // The right edge controls volume; 4 * max + 20 moves of 30 px go past the top, so the
        // level must stop at max both on screen and in AudioManager, and the opposite drag must
        // stop at 0.
        swipe(root, width - 5f, 4 * max + 20, up = true)
        assertEquals("$max", volume.text.toString())
        assertEquals(max, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        swipe(root, width - 5f, 4 * max + 20, up = false)
        assertEquals("0", volume.text.toString())

        // The left edge controls brightness: 70 moves, 2100 px, reach the top, shown as 30 and
        // applied as window brightness 1.0, and the same drag down reaches 0.
        swipe(root, 5f, 70, up = true)
        assertEquals("30", brightness.text.toString())
        assertEquals(1f, player.window.attributes.screenBrightness, 0.001f)
        swipe(root, 5f, 70, up = false)
        assertEquals("0", brightness.text.toString())
        // A drag in the middle touches neither, and the end of a drag hides both.
        swipe(root, width / 2, 10, up = true)
        assertEquals("0", volume.text.toString())
        assertEquals("0", brightness.text.toString())
        assertEquals(View.GONE, player.findViewById<View>(R.id.volumeLayout).visibility)

        val video = player.findViewById<VideoView>(R.id.videoView)
        // With a 120 s duration the seek bar counts thousandths, so 250 maps to 30000 ms, shown as
        // 0:30.
        shadowOf(video).setDuration(120_000)
        val seekBar = player.findViewById<SeekBar>(R.id.seekBar)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onProgressChanged(seekBar, 250, true)
        assertEquals(30_000, video.currentPosition)
        assertEquals("0:30", player.findViewById<TextView>(R.id.currentTimeText).text.toString())
        // A change not made by the user, here 900, must not move the position.
        listener.onProgressChanged(seekBar, 900, false)
        assertEquals(30_000, video.currentPosition)
    }
}

/** Serves one picture as every file's embedded picture, and counts the retrievers opened and released. */
@Implements(MediaMetadataRetriever::class)
class EmbeddedPictureShadow : ShadowMediaMetadataRetriever() {
    /**
     * Counts each data source set before the base shadow handles it, so opened tracks the
     * retrievers put to use.
     */
    @Implementation
    override fun setDataSource(path: String) {
        opened.incrementAndGet()
        super.setDataSource(path)
    }

    /**
     * Every retriever returns the same served picture, whatever path it was given, and null until
     * serve is called.
     */
    @Implementation
    fun getEmbeddedPicture(): ByteArray? = picture

    /**
     * Only counts the release; the shadow frees nothing.
     */
    @Implementation
    fun release() {
        released.incrementAndGet()
    }

    companion object {
        /**
         * Held in the companion, so every shadow instance shares one picture and one pair of
         * counters; the counters are atomic so that increments from any thread are kept.
         */
        private var picture: ByteArray? = null
        val opened = AtomicInteger()
        val released = AtomicInteger()

        fun serve(bytes: ByteArray) {
            picture = bytes
            opened.set(0)
            released.set(0)
        }
    }
}
