/*
 * Robolectric tests for the main screen's three tabs: photos, videos and saved copies. Each test
 * writes files with set modification times into the status and Whatsave folders, then starts
 * MainActivity. It switches the pager to a tab, lays that tab's RecyclerView out, and checks the
 * row views for order, date text and icons. Other tests drive the save icon, the empty state, the
 * pull-to-refresh timing, the referral row and the detail screens. The looper is idled by hand
 * after each step, so posted work runs before assertions.
 */
package mehmet.me.whatsave

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import java.util.TimeZone
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.ui.activity.MainActivity
import mehmet.me.whatsave.ui.activity.PhotoDetailActivity
import mehmet.me.whatsave.ui.activity.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StatusListsTest {

    @Before
    fun setUp() {
        // Row dates are formatted in the default zone, so UTC pins them. For example,
        // 1_709_700_000 s and the other fixed times below render the same on any host.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Without the storage grant the tabs would have no folders to list.
        grantStorage()
    }

    /**
     * Index 0, 1 and 2 map to the photo, video and saved fragments. Idling first lets the pager
     * attach the chosen fragment, because first() throws if none matches.
     */
    private fun MainActivity.tab(position: Int): View {
        findViewById<ViewPager>(R.id.mViewPager).currentItem = position
        idle()
        return supportFragmentManager.fragments.first { it.javaClass.simpleName == listOf("PhotoFragment", "VideoFragment", "SavedFragment")[position] }.requireView()
    }

    /** Calls the swipe layout's refresh listener, as a pull-down gesture does. */
    private fun View.pull() {
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // SwipeRefreshLayout keeps its listener in a private field with no getter, hence
        // reflection. Calling onRefresh this way does not set isRefreshing.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)
    private fun View.date() = findViewById<TextView>(R.id.item_status_tv_date).text.toString()
    private fun View.statusIcon() = drawableId(findViewById<ImageView>(R.id.item_status_img_status))
    private fun View.typeIcon() = drawableId(findViewById<ImageView>(R.id.item_status_img_type))

    @Test
    fun photoTabListsBusinessThenWhatsAppEachNewestFirstWithDateAndIcons() {
        // The Business folder's rows come first, then WhatsApp's, each newest first. Of the five
        // status files only three rows appear: the uppercase .JPG and the .mp4 are left out.
        mediaFile(whatsappStatuses, "w_old.jpg", 1_709_000_000)
        mediaFile(whatsappStatuses, "w_new.png", 1_709_649_000) // 2024-03-05 14:30 UTC
        mediaFile(businessStatuses, "b.jpeg", 1_600_000_000)
        mediaFile(whatsappStatuses, "skip.JPG", 1_709_700_000)
        mediaFile(whatsappStatuses, "clip.mp4", 1_709_700_000)
        // A same-named copy in Whatsave marks w_old.jpg as saved, so its row shows ic_success. The
        // rows are b.jpeg, w_new.png and w_old.jpg.
        mediaFile(whatsave, "w_old.jpg")

        val rows = rows(startMain().tab(0).list(R.id.fragment_photo_rc_view))

        assertEquals(3, rows.size)
        // Day, month name and time are separated by two spaces.
        assertEquals("05  March 2024  14:30", rows[1].date())
        assertEquals(listOf(R.drawable.ic_download, R.drawable.ic_download, R.drawable.ic_success), rows.map { it.statusIcon() })
        assertTrue(rows.all { it.typeIcon() == R.drawable.ic_photo })
    }

    @Test
    fun videoTabListsMp4WithVideoIcon() {
        mediaFile(businessStatuses, "b.mp4", 1_700_000_000)
        mediaFile(whatsappStatuses, "w.mp4", 1_800_000_000)
        mediaFile(whatsappStatuses, "w.jpg", 1_800_000_000)

        val rows = rows(startMain().tab(1).list(R.id.fragment_video_rc_view))

        // The Business video comes first (1_700_000_000 s is 14 Nov 2023 22:13 UTC) even though it
        // is older. The WhatsApp one follows (1_800_000_000 s). The .jpg is excluded.
        assertEquals(listOf("14  November 2023  22:13", "15  January 2027  08:00"), rows.map { it.date() })
        assertEquals(listOf(R.drawable.ic_video, R.drawable.ic_video), rows.map { it.typeIcon() })
    }

    @Test
    fun savedTabListsPhotosAndVideosOfWhatsaveNewestFirst() {
        mediaFile(whatsave, "a.jpg", 1_000)
        mediaFile(whatsave, "b.mp4", 3_000)
        mediaFile(whatsave, "notes.txt", 2_000)

        // b.mp4 (3 000 s) sorts before a.jpg (1 000 s), and notes.txt gives no row.
        val rows = rows(startMain().tab(2).list(R.id.fragment_saved_rc_view))

        assertEquals(listOf(R.drawable.ic_video, R.drawable.ic_photo), rows.map { it.typeIcon() })
    }

    @Test
    fun savingFromARowCopiesScansAndShowsSuccessThenSavedTabListsIt() {
        val status = mediaFile(whatsappStatuses, "s.jpg")
        val main = startMain()
        val row = rows(main.tab(0).list(R.id.fragment_photo_rc_view)).single()

        // A click on the status icon copies the file into Whatsave, asks the media scanner to
        // index it, toasts and swaps the icon.
        row.findViewById<ImageView>(R.id.item_status_img_status).performClick()

        assertEquals(status.readText(), whatsave.resolve("s.jpg").readText())
        assertTrue(whatsave.resolve("s.jpg").absolutePath in ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(app.getString(R.string.saved_message), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_success, row.statusIcon())
        // Shown after the save, the saved tab lists the new copy.
        assertEquals(1, rows(main.tab(2).list(R.id.fragment_saved_rc_view)).size)
    }

    @Test
    fun savingARowAlreadySavedCopiesNothing() {
        mediaFile(whatsappStatuses, "s.jpg")
        val main = startMain()
        val row = rows(main.tab(0).list(R.id.fragment_photo_rc_view)).single()
        // The copy appears only after the list was built, so the row still shows ic_download. The
        // click must check the disk then and leave "kept" untouched, with no toast.
        mediaFile(whatsave, "s.jpg").writeText("kept")

        row.findViewById<ImageView>(R.id.item_status_img_status).performClick()

        assertEquals("kept", whatsave.resolve("s.jpg").readText())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun savingARowWhoseStatusIsGoneSaysSoAndKeepsTheSaveIcon() {
        val status = mediaFile(whatsappStatuses, "s.jpg")
        val row = rows(startMain().tab(0).list(R.id.fragment_photo_rc_view)).single()
        // The source vanishes after listing, so the copy fails.
        status.delete()

        row.findViewById<ImageView>(R.id.item_status_img_status).performClick()

        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_download, row.statusIcon())
    }

    @Test
    fun emptyTabShowsEmptyStateAndSwipeStopsAfter500ms() {
        val main = startMain()
        // Opening the saved tab with no Whatsave folder leaves it empty and creates the folder.
        assertEquals(0, rows(main.tab(2).list(R.id.fragment_saved_rc_view)).size)
        assertTrue(whatsave.isDirectory)
        val tab = main.tab(1)
        val swipe = tab.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)

        assertEquals(View.GONE, tab.list(R.id.fragment_video_rc_view).visibility)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.img_empty).visibility)
        assertEquals(app.getString(R.string.empty_area), tab.findViewById<TextView>(R.id.tv_empty).text.toString())

        // pull() skips the gesture, so refreshing is turned on by hand. The reload stops it after
        // 500 ms: still on at 400, off at 500.
        swipe.isRefreshing = true
        tab.pull()
        idle(400)
        assertTrue(swipe.isRefreshing)
        idle(100)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun pullingDownReloadsEachTab() {
        val main = startMain()
        // Each file is added after the activity started, in a folder that tab reads, so only the
        // pull's reload can show it. The video tab reads the Business folder too.
        listOf("p.jpg" to whatsappStatuses, "v.mp4" to businessStatuses, "s.png" to whatsave).forEachIndexed { position, (name, dir) ->
            val tab = main.tab(position)
            mediaFile(dir, name)
            tab.pull()
            val list = tab.list(listOf(R.id.fragment_photo_rc_view, R.id.fragment_video_rc_view, R.id.fragment_saved_rc_view)[position])
            assertEquals(View.VISIBLE, list.visibility)
            assertEquals(1, rows(list).size)
        }
    }

    @Test
    fun leavingWithinHalfASecondOfAPullIsSafe() {
        // Passing means no exception when the pull's delayed work runs 500 ms later on a destroyed
        // activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        controller.get().tab(1).pull()
        controller.pause().stop().destroy()
        idle(500)
    }

    @Test
    fun statusOrSavedFolderThatCannotBeListedGivesAnEmptyTab() {
        // Plain files sit where the WhatsApp and Whatsave folders are expected, so listing them
        // yields nothing. The Business row still appears.
        whatsappStatuses.parentFile!!.mkdirs()
        whatsappStatuses.writeText("not a folder")
        whatsave.writeText("not a folder")
        mediaFile(businessStatuses, "b.jpg")
        val main = startMain()

        assertEquals(1, rows(main.tab(0).list(R.id.fragment_photo_rc_view)).size)
        assertEquals(View.VISIBLE, main.tab(2).findViewById<View>(R.id.img_empty).visibility)
    }

    @Test
    fun referralRowGoesBeforeEveryNinthItemAndOpensTheStore() {
        // The referral is a JSON record under this preference key. Ten photos with distinct times
        // give 11 rows, with the referral at position 9 after the first nine photos.
        prefs.push("selectedRefereApp", """{"appDesc":"Try Notes","appImageURL":"","appPackageID":"com.example.notes"}""")
        (1..10).forEach { mediaFile(whatsappStatuses, "p$it.jpg", 1_000L + it) }
        val main = startMain()

        val rows = rows(main.tab(0).list(R.id.fragment_photo_rc_view))

        assertEquals(11, rows.size)
        assertEquals("Try Notes", rows[9].findViewById<TextView>(R.id.app_ads_desc).text.toString())
        rows[9].performClick()
        // With a store app assumed present, the market URI opens.
        assertEquals(Uri.parse("market://details?id=com.example.notes"), main.nextStarted()!!.data)
        // Only a browser now handles the web listing, so the next click falls back to the https
        // URL.
        val web = storeOnlyOnTheWeb("com.example.notes")
        rows[9].performClick()
        assertEquals(web, main.nextStarted()!!.data)
    }

    @Test
    fun malformedOrDisabledReferralGivesNoRow() {
        (1..10).forEach { mediaFile(whatsappStatuses, "p$it.jpg", 1_000L + it) }
        // A record without appPackageID yields no row.
        prefs.push("selectedRefereApp", """{"appDesc":"no package"}""")
        assertEquals(10, rows(startMain().tab(0).list(R.id.fragment_photo_rc_view)).size)

        prefs.push("selectedRefereApp", """{"appDesc":"d","appImageURL":"","appPackageID":"p"}""")
        // Even a complete record gives no row once isRefereAdsShow is false. Each startMain builds
        // a fresh activity that rereads both preferences.
        prefs.push("isRefereAdsShow", false)
        assertEquals(10, rows(startMain().tab(0).list(R.id.fragment_photo_rc_view)).size)
    }

    @Test
    fun tappingARowOpensItsDetailScreen() {
        mediaFile(whatsappStatuses, "v.mp4")
        mediaFile(whatsave, "p.png")
        val main = startMain()

        rows(main.tab(1).list(R.id.fragment_video_rc_view)).single().performClick()
        val video = main.nextStarted()!!
        rows(main.tab(2).list(R.id.fragment_saved_rc_view)).single().performClick()
        val saved = main.nextStarted()!!

        assertEquals(VideoDetailActivity::class.java.name, video.component!!.className)
        // The detail intent names its source in "className": "VideoFragment" for the video tab and
        // "kayit" for the saved tab. It also carries the row's ModelStatus under "status".
        assertEquals("VideoFragment", video.getStringExtra("className"))
        assertEquals("v.mp4", video.getParcelableExtra<ModelStatus>("status")!!.name)
        assertEquals(PhotoDetailActivity::class.java.name, saved.component!!.className)
        assertEquals("kayit", saved.getStringExtra("className"))
    }
}
