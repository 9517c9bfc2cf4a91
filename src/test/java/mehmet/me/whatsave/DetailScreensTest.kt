/*
 * Drives the photo and video detail screens under Robolectric and checks what their controls do to
 * the status, business-status and saved folders, to shared intents, to the activity result and to
 * the ad counter. Each test builds a ModelStatus through open, starts the screen, then clicks
 * through it and inspects files, the latest toast or dialog and the next started intent. setUp
 * runs before every test, so each one starts with storage granted and an empty FileProvider root
 * cache, and URIs resolve against that test's own folders. The className extra picks the status
 * view or the saved view, and "kayit" gives the saved view.
 */
package mehmet.me.whatsave

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.facebook.ads.AdView
import java.io.File
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.ui.activity.PhotoDetailActivity
import mehmet.me.whatsave.ui.activity.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {

    @Before
    fun setUp() {
        // Called before any screen is built, so every activity started later in the test already
        // holds the storage permissions.
        grantStorage()
        // FileProvider caches its roots per authority, and each test has its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Opens a detail screen the way StatusAdapter does. */
    private fun <T : Activity> open(type: Class<T>, file: File, className: String): ActivityController<T> {
        // The second argument is true only while no file of the same name sits in the saved
        // folder; the video test reads it back as isDownload and expects false after a save. The
        // type is "Video" only for an mp4 extension, so a.jpg gives "Photo" and v.mp4 gives
        // "Video".
        val status = ModelStatus(file.name, !whatsave.resolve(file.name).exists(), file.path, file.lastModified(), false, if (file.extension == "mp4") "Video" else "Photo")
        val intent = Intent(app, type).putExtra("status", status).putExtra("className", className)
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // work posted during startup, so views and ad requests are in place before any assert.
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    private fun photo(file: File, className: String = "PhotoFragment") = open(PhotoDetailActivity::class.java, file, className).get()
    /**
     * Returns the controller rather than the activity, so the resume test can recreate and pause
     * the same screen.
     */
    private fun video(file: File, className: String = "VideoFragment") = open(VideoDetailActivity::class.java, file, className)

    /**
     * button is a DialogInterface constant, BUTTON_POSITIVE to confirm or BUTTON_NEGATIVE to
     * cancel, pressed on whatever AlertDialog the delete label opened last.
     */
    private fun answerDelete(activity: Activity, button: Int) {
        activity.clickText(app.getString(R.string.delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    /**
     * Share and repost wrap their send intent in a chooser; this unwraps the inner intent and
     * fails if nothing was started.
     */
    private fun chooserTarget(activity: Activity): Intent {
        val chooser = activity.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun photoDetailShowsSaveControlsForAStatusHidesThemForSavedAndBackCloses() {
        val status = photo(mediaFile(whatsappStatuses, "a.jpg"))
        // The same kind of file opened from the saved folder with "kayit" must come up without
        // save or repost controls.
        val saved = photo(mediaFile(whatsave, "b.jpg"), "kayit")

        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.linear_repost_or_save).visibility)
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.photo_detail_menu_detail_save).visibility)
        assertEquals(View.GONE, saved.findViewById<View>(R.id.linear_repost_or_save).visibility)
        assertEquals(View.GONE, saved.findViewById<View>(R.id.photo_detail_menu_detail_save).visibility)
        status.findViewById<View>(R.id.activity_photo_detail_btn_back).performClick()
        assertTrue(status.isFinishing)
    }

    @Test
    fun savingAPhotoCopiesScansAndConfirmsAndASecondSaveCopiesNothing() {
        // The source lies in the business folder, so saving works from either status folder into
        // the saved folder.
        val activity = photo(mediaFile(businessStatuses, "a.jpg"))

        activity.findViewById<View>(R.id.photo_detail_menu_detail_save).performClick()
        assertEquals("a.jpg", whatsave.resolve("a.jpg").readText())
        assertTrue(whatsave.resolve("a.jpg").absolutePath in ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(app.getString(R.string.saved_message), ShadowToast.getTextOfLatestToast())

        // Overwriting the copy marks it, so a second save that copied again would bring back the
        // source text instead of "kept".
        whatsave.resolve("a.jpg").writeText("kept")
        ShadowToast.reset()
        activity.clickText(app.getString(R.string.save))
        assertEquals("kept", whatsave.resolve("a.jpg").readText())
        // Even when nothing is copied, the second save still confirms with the same toast.
        assertEquals(app.getString(R.string.saved_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharingAPhotoSendsAFileProviderUri() {
        val activity = photo(mediaFile(whatsappStatuses, "a.jpg"))

        activity.clickText(app.getString(R.string.share))

        val send = chooserTarget(activity)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        // The stream must be a content URI under the app's provider authority, not a file path.
        assertEquals("content", stream.scheme)
        assertEquals("status.saver.story.downloader.whatsave.fileprovider", stream.authority)
    }

    @Test
    fun repostSendsTheSavedCopyToWhatsApp() {
        val activity = photo(mediaFile(whatsappStatuses, "a.jpg"))

        // No saved copy exists before this click, so repost has to save the file first.
        activity.clickText(app.getString(R.string.repost))

        val send = chooserTarget(activity)
        assertEquals("com.whatsapp", send.`package`)
        // The expected URI is built from the saved copy with the same authority, so equality shows
        // the shared stream is the saved file, not the status file.
        val saved = FileProvider.getUriForFile(app, "status.saver.story.downloader.whatsave.fileprovider", whatsave.resolve("a.jpg"))
        assertEquals(saved, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun deletingAPhotoStatusRemovesItFromBothFoldersAndCancelKeepsIt() {
        val activity = photo(mediaFile(whatsappStatuses, "a.jpg"))
        mediaFile(businessStatuses, "a.jpg")
        // Copies in all three folders let the test tell which ones delete touches.
        mediaFile(whatsave, "a.jpg")

        // Cancelling must leave every copy and keep the screen open.
        answerDelete(activity, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(whatsappStatuses.resolve("a.jpg").exists() && businessStatuses.resolve("a.jpg").exists())
        assertFalse(activity.isFinishing)

        // Confirming removes the status from both status folders but keeps the saved copy, then
        // toasts and closes the screen.
        answerDelete(activity, DialogInterface.BUTTON_POSITIVE)
        assertFalse(whatsappStatuses.resolve("a.jpg").exists() || businessStatuses.resolve("a.jpg").exists())
        assertTrue(whatsave.resolve("a.jpg").exists())
        assertEquals(app.getString(R.string.delete_message), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deletingASavedItemRemovesOnlyTheWhatsaveCopy() {
        // Status copies of the same names must survive deletes started from the saved view.
        mediaFile(whatsappStatuses, "a.jpg")
        mediaFile(whatsappStatuses, "v.mp4")
        val photo = photo(mediaFile(whatsave, "a.jpg"), "kayit")
        val video = video(mediaFile(whatsave, "v.mp4"), "kayit").get()

        answerDelete(photo, DialogInterface.BUTTON_POSITIVE)
        answerDelete(video, DialogInterface.BUTTON_POSITIVE)

        assertFalse(whatsave.resolve("a.jpg").exists() || whatsave.resolve("v.mp4").exists())
        assertTrue(whatsappStatuses.resolve("a.jpg").exists() && whatsappStatuses.resolve("v.mp4").exists())
        assertTrue(video.isFinishing)
    }

    @Test
    fun deletingAVideoStatusLeavesTheSavedCopy() {
        val video = video(mediaFile(whatsappStatuses, "v.mp4")).get()
        // A saved copy with the same name exists, and deleting the status must not touch it.
        mediaFile(whatsave, "v.mp4")

        answerDelete(video, DialogInterface.BUTTON_POSITIVE)

        assertFalse(whatsappStatuses.resolve("v.mp4").exists())
        assertTrue(whatsave.resolve("v.mp4").exists())
    }

    @Test
    fun videoDetailPlaysSavesWithResult101AndSharesVideo() {
        val activity = video(mediaFile(whatsappStatuses, "v.mp4")).get()
        // The shadow of the VideoView exposes the path the screen handed to the player.
        val player = shadowOf(activity.findViewById<VideoView>(R.id.activity_video_detail_videoview))
        assertEquals(whatsappStatuses.resolve("v.mp4").path, player.videoPath)

        activity.findViewById<View>(R.id.video_detail_menu_detail_save).performClick()
        assertTrue(whatsave.resolve("v.mp4").exists())
        // Saving from the video screen sets result code 101 and returns the status with its
        // download flag now false.
        assertEquals(101, shadowOf(activity).resultCode)
        assertFalse(shadowOf(activity).resultIntent.getParcelableExtra<ModelStatus>("status")!!.isDownload)

        activity.clickText(app.getString(R.string.share))
        assertEquals("video/*", chooserTarget(activity).type)
    }

    @Test
    fun savedVideoHidesSaveControls() {
        val activity = video(mediaFile(whatsave, "v.mp4"), "kayit").get()

        assertEquals(View.GONE, activity.findViewById<View>(R.id.linear_repost_or_save).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.video_detail_menu_detail_save).visibility)
    }

    @Test
    fun recreatedVideoResumesWhereItWasAndLeavingPauses() {
        val controller = video(mediaFile(whatsappStatuses, "v.mp4"))
        // The position is in milliseconds and must survive recreation of the activity.
        controller.get().findViewById<VideoView>(R.id.activity_video_detail_videoview).seekTo(4200)

        controller.recreate()
        idle()
        val player = controller.get().findViewById<VideoView>(R.id.activity_video_detail_videoview)
        assertEquals(4200, player.currentPosition)
        assertEquals(whatsappStatuses.resolve("v.mp4").path, shadowOf(player).videoPath)

        // Pausing the activity must also pause playback.
        controller.pause()
        assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(player).currentVideoState)
    }

    @Test
    fun everyThirdOpeningLoadsAnInterstitialAndActionsAskForOne() {
        val file = mediaFile(whatsappStatuses, "a.jpg")
        val first = photo(file)
        // Two openings are not enough to request an interstitial.
        photo(file)
        assertEquals(0, adLogs("interstitial").size)
        photo(file)
        // The third opening brings the stored counter to 3 and triggers exactly one interstitial
        // load.
        assertEquals(3, prefs.pull("adsCounter", 0))
        assertEquals(1, adLogs("interstitial").size)

        // An action on an already open screen asks for one more interstitial, bringing the count
        // to 2.
        first.clickText(app.getString(R.string.share))
        assertEquals(2, adLogs("interstitial").size)
        assertTrue(first.findViewById<LinearLayout>(R.id.linear_ads_area).getChildAt(0) is AdView)
    }

    @Test
    fun premiumUserOpeningsDoNotAdvanceTheAdCounter() {
        // With the premium flag set, opening changes neither the counter nor banner or
        // interstitial requests.
        prefs.push("SHARED_IS_PREMIUM_USER", true)
        photo(mediaFile(whatsappStatuses, "a.jpg"))

        assertEquals(0, prefs.pull("adsCounter", 0))
        assertTrue(adLogs("banner").isEmpty() && adLogs("interstitial").isEmpty())
    }
}
