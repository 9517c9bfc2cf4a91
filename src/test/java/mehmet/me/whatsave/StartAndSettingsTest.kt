/*
 * Covers the launch path and the settings and help screens under Robolectric: the splash delay and
 * its choice between the permission screen and the main screen, the permission screen's request,
 * rationale and app-settings flows, the settings buttons and the language picker. Activities are
 * built from the manifest's launcher intent or directly, and results are read from started
 * intents, dialogs, preferences and log lines under the FirebaseAnalytics and Ads tags. Permission
 * state is changed within a test through the shadow application, so one test can build several
 * screens under different grants.
 */
package mehmet.me.whatsave

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import mehmet.me.whatsave.ui.activity.HowToUseActivity
import mehmet.me.whatsave.ui.activity.MainActivity
import mehmet.me.whatsave.ui.activity.PermissionActivity
import mehmet.me.whatsave.ui.activity.SettingActivity
import mehmet.me.whatsave.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartAndSettingsTest {

    /**
     * Uses the launcher intent from the manifest, so the splash starts as a home-screen launch
     * would.
     */
    private fun launch(): SplashActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
    }

    /**
     * Counts log lines under the FirebaseAnalytics tag whose message starts with the event name.
     */
    private fun events(name: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith(name) }

    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun launcherSplashShowsVersionThenOpensPermissionOrMain() {
        val splash = launch()
        assertEquals("1.1.7", splash.findViewById<TextView>(R.id.tv_version_number).text.toString())
        assertEquals(R.drawable.ic_splash_back, drawableId(splash.findViewById<ImageView>(R.id.imageView2)))
        // The ads SDK is initialized exactly once during splash startup.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").count { it.msg.startsWith("initialize") })
        // Nothing is started after 700 ms but something is by 750 ms, so the splash delay lies
        // between the two.
        idle(700)
        assertNull(splash.nextStarted())
        idle(50)
        assertEquals(PermissionActivity::class.java.name, splash.nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)

        // With only write access the splash still goes to the permission screen, so both storage
        // permissions are needed to skip it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val onlyWrite = launch()
        idle(750)
        assertEquals(PermissionActivity::class.java.name, onlyWrite.nextStarted()!!.component!!.className)

        grantStorage()
        val both = launch()
        idle(750)
        assertEquals(MainActivity::class.java.name, both.nextStarted()!!.component!!.className)
    }

    @Test
    fun permissionScreenAsksAtOnceAndOpensMainWhenGranted() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // The permission screen requests at creation, without waiting for a click, and asks only
        // for write access.
        val request = shadowOf(activity).lastRequestedPermission

        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // A simulated grant for the same request code moves straight on to the main screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MainActivity::class.java.name, activity.nextStarted()!!.component!!.className)

        grantStorage()
        val held = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, held.nextStarted()!!.component!!.className)
        // Across the granted result and the already-held case, one PERMISSION_YES event is logged.
        assertEquals(1, events("PERMISSION_YES"))
    }

    @Test
    fun deniedPermissionShowsExplanationAndTheButtonAsksAgain() {
        // With a rationale expected, the first screen shows no accept button until a denial
        // arrives.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.activity_permission_btn_accept)
        assertEquals(View.GONE, button.visibility)

        // A denial while a rationale is expected shows the button, image and both explanation
        // texts, and logs PERMISSION_NO once.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))

        listOf(R.id.activity_permission_btn_accept, R.id.imageView4, R.id.textView7, R.id.textView8).forEach {
            assertEquals(View.VISIBLE, activity.findViewById<View>(it).visibility)
        }
        assertEquals(1, events("PERMISSION_NO"))
        shadowOf(activity).clearNextStartedActivities()
        // The button asks again with request code 1 and neither starts a screen nor opens a
        // dialog.
        button.performClick()
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        assertNull(activity.nextStarted())
        assertNull(ShadowDialog.getLatestDialog())

        // After "don't ask again" the denial comes without a rationale, so the settings are offered.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The dialog's title is the second-warning text that leads to the app settings.
        assertEquals(app.getString(R.string.permission_second_warning), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.layout_dialog_title).text.toString())
    }

    @Test
    fun rationaleDialogOpensAppSettingsAndReturningWithPermissionOpensMain() {
        // A rationale for read access at creation opens the settings dialog right away instead of
        // the plain request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.permission_second_warning), dialog.findViewById<TextView>(R.id.layout_dialog_title).text.toString())
        assertEquals(R.drawable.ic_settings, drawableId(dialog.findViewById(R.id.layout_dialog_img)))
        dialog.findViewById<Button>(R.id.layout_dialog_message_btn).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.action)
        assertEquals(Uri.parse("package:${app.packageName}"), settings.intent.data)
        // Request code 2 tags the return from the app details settings page.
        assertEquals(2, settings.requestCode)
        shadowOf(activity).clearNextStartedActivities()

        // Returning from settings without the permission starts nothing; returning after the grant
        // opens the main screen, and the result code is not looked at.
        shadowOf(activity).receiveResult(settings.intent, 0, null)
        assertNull(activity.nextStarted())
        grantStorage()
        shadowOf(activity).receiveResult(settings.intent, 0, null)
        assertEquals(MainActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }

    @Test
    fun settingsControlsOpenMailHelpStoreShareAndDeveloperPage() {
        val activity = settings()
        // The version name is shown with a leading "v".
        assertEquals("v1.1.7", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        // Mail goes out as a sendto intent whose subject is the app name.
        activity.clickText(app.getString(R.string.send_mail))
        val mail = activity.nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.data)
        assertEquals("WhatsaveApp", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        activity.clickText(app.getString(R.string.how_to_use))
        assertEquals(HowToUseActivity::class.java.name, activity.nextStarted()!!.component!!.className)
        activity.clickText(app.getString(R.string.vote))
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), activity.nextStarted()!!.data)
        // Sharing the app goes through a chooser, and the text ends with the web store link for
        // this package.
        activity.clickText(app.getString(R.string.share_app))
        val share = activity.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=${app.packageName}"))
        activity.clickText(app.getString(R.string.more_apps))
        assertEquals("market", activity.nextStarted()!!.data!!.scheme)
        // The second toolbar child acts as the back control and closes the screen.
        activity.findViewById<Toolbar>(R.id.toolbar).getChildAt(1).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storeLinksFallBackToTheWebAndMissingMailAppShowsNothing() {
        // With the store reachable only on the web, voting opens the returned web URI, and mail
        // starts nothing when no app takes it.
        val web = storeOnlyOnTheWeb(app.packageName)
        val activity = settings()

        activity.clickText(app.getString(R.string.send_mail))
        assertNull(activity.nextStarted())
        activity.clickText(app.getString(R.string.vote))
        assertEquals(web, activity.nextStarted()!!.data)
    }

    @Test
    fun choosingALanguageStoresItRestartsFromSplashAndLaterScreensUseIt() {
        val activity = settings()
        activity.clickText(app.getString(R.string.language))
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rc_view_language)
        val rows = rows(list)

        // The picker lists 22 languages, Turkish first and Slovenian last.
        assertEquals(22, rows.size)
        assertEquals(app.getString(R.string.language_turkish), rows[0].findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(app.getString(R.string.language_slovenian), rows[21].findViewById<TextView>(R.id.tv_name).text.toString())
        // Row 14 is German: choosing it stores "de" and restarts from the splash in a fresh task.
        rows[14].performClick()

        assertEquals("de", prefs.pull("appLanguage", ""))
        val restart = activity.nextStarted()!!
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags)
        // A screen built after the choice uses the stored language in its configuration.
        assertEquals("de", settings().resources.configuration.locales[0].language)
    }

    @Test
    @Config(qualifiers = "fr")
    fun withNoStoredLanguageScreensUseTheDeviceLanguage() {
        assertEquals("fr", settings().resources.configuration.locales[0].language)
        assertEquals("fr", prefs.pull("appLanguage", ""))
    }

    @Test
    fun helpShowsRenderedTextABannerAndGoesBack() {
        val activity = Robolectric.buildActivity(HowToUseActivity::class.java).setup().get()
        val text = activity.findViewById<TextView>(R.id.tv_ss).text.toString()

        // The help text is rendered from markup, so no tag characters are left in it.
        assertTrue(text.startsWith("How do I save a status?"))
        assertFalse(text.contains("<"))
        assertTrue(activity.findViewById<LinearLayout>(R.id.linear_ads_area).getChildAt(0) is AdView)
        activity.findViewById<Toolbar>(R.id.toolbar).getChildAt(1).performClick()
        assertTrue(activity.isFinishing)

        // With ads turned off, the ads area of the help screen stays empty.
        prefs.push("isAds", false)
        val noAds = Robolectric.buildActivity(HowToUseActivity::class.java).setup().get()
        assertEquals(0, noAds.findViewById<LinearLayout>(R.id.linear_ads_area).childCount)
    }
}
