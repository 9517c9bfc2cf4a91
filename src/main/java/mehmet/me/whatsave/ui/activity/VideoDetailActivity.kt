/*
 * Plays one status video in a VideoView with a media controller and lets the user save, share or
 * delete it. onCreate reads the "className" and "status" extras, starts playback, and hides the
 * save and repost controls when className is "kayit". save, share and delete each take a View they
 * never read; each logs an analytics event and calls AdsHelper before acting on status.
 * onSaveInstanceState stores status, path, className and the playback position, and
 * onRestoreInstanceState uses them to rebuild the player, because onCreate skips playback setup
 * when a saved state exists.
 */
package mehmet.me.whatsave.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.util.Locale
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.util.AdsHelper
import mehmet.me.whatsave.util.LocaleHelper
import mehmet.me.whatsave.util.SingleMediaScanner

class VideoDetailActivity : AppCompatActivity() {

    private lateinit var status: ModelStatus
    lateinit var path: String
    lateinit var className: String
    private lateinit var shared: LocalPrefManager
    lateinit var myFolder: File
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Applies the language stored under "appLanguage" before any resources load, falling back to
     * the device language. It builds its own LocalPrefManager because the shared field is not set
     * until onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        val shared = LocalPrefManager(newBase)
        super.attachBaseContext(LocaleHelper.onAttach(newBase, shared.pull("appLanguage", Locale.getDefault().language)))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_video_detail)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val localLang = Locale.getDefault().language
        var bundle = Bundle()
        bundle.putString("localLang", localLang)
        mFirebaseAnalytics.logEvent("OPEN_VIDEO_DETAIL_PAGE", bundle)
        shared = LocalPrefManager(this@VideoDetailActivity)
        AdsHelper.facebookBannerAdsLoad(findViewById(R.id.linear_ads_area), shared, this@VideoDetailActivity, this)
        AdsHelper.facebookInterstitialAdsLoadWithCounter(3, shared, this@VideoDetailActivity)
        // Playback is set up here only on a fresh start. After recreation, onRestoreInstanceState
        // sets it up and seeks back to the saved position.
        if (savedInstanceState == null) {
            if (intent != null) {
                // The !! makes a launch without a "className" or "status" extra throw here.
                className = intent.getStringExtra("className")!!
                status = intent.getParcelableExtra("status")!!
                val vc = MediaController(this@VideoDetailActivity)
                path = status.path
                findViewById<VideoView>(R.id.activity_video_detail_videoview).setVideoPath(path)
                vc.setAnchorView(findViewById<VideoView>(R.id.activity_video_detail_videoview))
                findViewById<VideoView>(R.id.activity_video_detail_videoview).setMediaController(vc)
                findViewById<VideoView>(R.id.activity_video_detail_videoview).requestFocus()
                // Hiding the controller lets playback start without the controls covering the
                // video. They appear again when the user touches the view.
                if (vc.isShowing)
                    vc.hide()
                findViewById<VideoView>(R.id.activity_video_detail_videoview).start()
            }
        } else {
            // On recreation only className is read here, because the visibility check below needs
            // it before onRestoreInstanceState runs.
            className = intent.getStringExtra("className")!!
        }
        // Videos opened as "kayit" are copies already in the Whatsave folder (see delete), so the
        // repost/save row and the save button are hidden for them.
        if (className == "kayit") {
            findViewById<LinearLayout>(R.id.linear_repost_or_save).visibility = View.GONE
            findViewById<ImageButton>(R.id.video_detail_menu_detail_save).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.linear_repost_or_save).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.video_detail_menu_detail_save).visibility = View.VISIBLE
        }
        //saved statuses folder
        myFolder = File(Environment.getExternalStorageDirectory().absolutePath + "/Whatsave")
        // mkdir creates only the last path segment and its result is ignored. If the folder is
        // still missing, the copy in save throws and shows save_failed.
        if (!myFolder.exists())
            myFolder.mkdir()
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("status", status)
        outState.putString("path", path)
        outState.putString("className", className)
        // The position is in milliseconds. onRestoreInstanceState seeks to it after restarting the
        // video.
        outState.putInt("currentposition", findViewById<VideoView>(R.id.activity_video_detail_videoview).currentPosition)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onStart, only when a saved state exists. It restores every field saved above and
     * rebuilds the player the same way onCreate does. start is called before seekTo, so a video
     * saved at 42000 ms resumes from about 42 seconds instead of the beginning.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val currentPosition = savedInstanceState.getInt("currentposition")
        path = savedInstanceState.getString("path")!!
        className = savedInstanceState.getString("className")!!
        status = savedInstanceState.getParcelable("status")!!
        val vc = MediaController(this@VideoDetailActivity)
        findViewById<VideoView>(R.id.activity_video_detail_videoview).setVideoPath(path)
        vc.setAnchorView(findViewById<VideoView>(R.id.activity_video_detail_videoview))
        findViewById<VideoView>(R.id.activity_video_detail_videoview).setMediaController(vc)
        findViewById<VideoView>(R.id.activity_video_detail_videoview).requestFocus()
        if (vc.isShowing)
            vc.hide()
        findViewById<VideoView>(R.id.activity_video_detail_videoview).start()
        findViewById<VideoView>(R.id.activity_video_detail_videoview).seekTo(currentPosition)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Copies the status file into the Whatsave folder under status.name. If a file of that name
     * already exists, nothing is copied but the same saved message is shown. Any exception from
     * the copy shows save_failed instead.
     */
    fun save(view: View) {
        val localLang = Locale.getDefault().language
        var bundle = Bundle()
        bundle.putString("localLang", localLang)
        mFirebaseAnalytics.logEvent("SAVE_VIDEO", bundle)
        AdsHelper.facebookInterstitialAdsLoad(shared, this@VideoDetailActivity, this)
        try {
            if (!File("${myFolder.absolutePath}/${status.name}").exists()) {
                val from = File(status.path)
                from.copyTo(File("${myFolder.absolutePath}/${status.name}"))
                // The updated status goes back as result code 101, so the caller can receive the
                // changed isDownload flag.
                status.isDownload = false
                val intent = Intent()
                intent.putExtra("status", status)
                setResult(101, intent)
                try {
                    // Media scanner errors are ignored, because the file is already copied by this
                    // point.
                    SingleMediaScanner(this, File("${myFolder.absolutePath}/${status.name}"))
                } catch (e: Exception) {
                }
                Toast.makeText(this@VideoDetailActivity, resources.getString(R.string.saved_message), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@VideoDetailActivity, resources.getString(R.string.saved_message), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this@VideoDetailActivity, resources.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Sends the video at status.path to a chooser as a content URI. FileProvider.getUriForFile
     * throws IllegalArgumentException when the file lies outside the paths configured for that
     * authority. That exception is not caught here.
     */
    fun share(view: View) {
        val localLang = Locale.getDefault().language
        var bundle = Bundle()
        bundle.putString("localLang", localLang)
        mFirebaseAnalytics.logEvent("SHARE_VIDEO", bundle)
        AdsHelper.facebookInterstitialAdsLoad(shared, this@VideoDetailActivity, this)
        val shareVideo = File(status.path)
        val uri = FileProvider.getUriForFile(
                applicationContext,
                "status.saver.story.downloader.whatsave.fileprovider",
                shareVideo
        )

        val share = Intent(Intent.ACTION_SEND)
        share.type = "video/*"
        share.putExtra(Intent.EXTRA_STREAM, uri)
        // If no activity can handle the chooser, nothing happens and no message is shown.
        try {
            startActivity(
                    Intent.createChooser(
                            share,
                            resources.getString(R.string.share)
                    )
            )
        } catch (ex: ActivityNotFoundException) {

        }
    }

    /**
     * Asks for confirmation, then deletes the file and closes the screen. The analytics event and
     * the ad call happen before the dialog, so they run even if the user cancels.
     */
    fun delete(view: View) {
        val localLang = Locale.getDefault().language
        var bundle = Bundle()
        bundle.putString("localLang", localLang)
        mFirebaseAnalytics.logEvent("DELETE_VIDEO", bundle)
        AdsHelper.facebookInterstitialAdsLoad(shared, this@VideoDetailActivity, this)

        val alertDialogBuilder = AlertDialog.Builder(this@VideoDetailActivity)

        // set title
        alertDialogBuilder.setTitle(resources.getString(R.string.iwantdelete_warning))

        // set dialog message
        alertDialogBuilder
                .setMessage(resources.getString(R.string.iwantdelete_message))
                .setCancelable(true)
                .setPositiveButton(resources.getString(R.string.yes)) { dialog, id ->
                    dialog.dismiss()
                    // Every delete and toast sits inside one try. An exception only prints a stack
                    // trace, and the screen still closes.
                    try {
                        // A status is removed by name from both WhatsApp status folders; a saved
                        // item ("kayit") only loses its copy in the Whatsave folder.
                        if (className != "kayit") {
                            // Both status folders are checked because the same name may exist in
                            // either. A missing file is skipped, and the return value of delete is
                            // ignored, so the delete message shows even if nothing was removed.
                            val file = File("${Environment.getExternalStorageDirectory().absolutePath}/WhatsApp/Media/.Statuses/${status.name}")
                            val fileBusiness = File("${Environment.getExternalStorageDirectory().absolutePath}/WhatsApp Business/Media/.Statuses/${status.name}")
                            if (fileBusiness.exists())
                                fileBusiness.delete()
                            if (file.exists())
                                file.delete()
                            Toast.makeText(this@VideoDetailActivity, resources.getString(R.string.delete_message), Toast.LENGTH_SHORT).show()
                        } else {
                            // This path is built separately from myFolder but points to the same
                            // Whatsave folder.
                            val fileDelete = File("${Environment.getExternalStorageDirectory().absolutePath}/Whatsave/${status.name}")
                            if (fileDelete.exists())
                                fileDelete.delete()
                            Toast.makeText(this@VideoDetailActivity, resources.getString(R.string.delete_message), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs after either branch, so the screen closes even when deletion fails.
                    onBackPressed()
                }
                .setNegativeButton(resources.getString(R.string.cancel)) { dialog, id ->
                    dialog.dismiss()
                }

        // create alert dialog
        val alertDialog = alertDialogBuilder.create()

        // show it
        alertDialog.show()
    }


    /**
     * Pausing stops playback while the activity is not in the foreground. Nothing here resumes it
     * in onResume.
     */
    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.activity_video_detail_videoview).pause()
    }
}
