/*
 * Checks the main screen's startup work under Robolectric: copying remote values into preferences,
 * picking a referral app, the sponsored card, the new-app navigator, the rate dialog, the banner
 * and the link extra. Remote values come from a temporary JSON file whose path is put into the
 * remoteconfig.file system property; tearDown clears that property and restores the default
 * locale, because some tests switch Locale.getDefault() to steer language slots. AsyncTasks run
 * inline on the calling thread, so a referral walk has finished by the time the next line asserts.
 */
package mehmet.me.whatsave

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.AdView
import java.io.File
import java.util.Locale
import java.util.concurrent.Executor
import mehmet.me.whatsave.ui.activity.NavigatorActivity
import mehmet.me.whatsave.ui.activity.SettingActivity
import mehmet.me.whatsave.util.RefereAppListHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Captured when the test class is built, so tearDown can restore it after tests that switch to
     * Turkish or German.
     */
    private val defaultLocale = Locale.getDefault()
    /**
     * A complete referral entry, used where a test needs a valid stored choice without running the
     * walk.
     */
    private val notes = """{"appName":"Notes","appDesc":"Try Notes","appImageURL":"","appPackageID":"com.example.notes"}"""

    @Before
    fun setUp() {
        grantStorage()
        // The referral walk runs on an AsyncTask; here it runs as soon as it is started.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
    }

    @After
    fun tearDown() {
        // Cleared so the next test starts without a server and gets the default values.
        System.clearProperty("remoteconfig.file")
        Locale.setDefault(defaultLocale)
    }

    private fun server(vararg values: Pair<String, Any>) {
        // Each pair becomes one key of a single JSON object; the file is removed when the JVM
        // exits.
        val file = File.createTempFile("remote", ".json").apply { writeText(JSONObject(values.toMap()).toString()); deleteOnExit() }
        System.setProperty("remoteconfig.file", file.path)
    }

    /**
     * Name and package id both equal pkg, so a stored choice can be compared with the whole
     * string.
     */
    private fun slot(pkg: String) = """{"appName":"$pkg","appDesc":"d","appImageURL":"","appPackageID":"$pkg"}"""

    /**
     * Registers the package with the shadow package manager, so the referral walk treats it as
     * installed.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    private fun card(main: android.app.Activity) = main.findViewById<View>(R.id.relative_sponsored_app)

    /**
     * Null when nothing was added to the ads area, which the banner tests rely on.
     */
    private fun banner(main: android.app.Activity) = main.findViewById<LinearLayout>(R.id.linear_ads_area).getChildAt(0)

    @Test
    fun remoteValuesFromTheServerAreCopiedAndPickTheReferralApp() {
        server("app1EN" to slot("com.example.one"), "facebookBannerID" to "remote-banner", "isRefereAdsShow" to true)

        val main = startMain()

        assertEquals("remote-banner", prefs.pull("facebookBannerID", ""))
        // The whole slot JSON is stored as the choice, not just its package id.
        assertEquals(slot("com.example.one"), prefs.pull("selectedRefereApp", ""))
        assertEquals(View.VISIBLE, card(main).visibility)
        assertTrue(banner(main) is AdView)
    }

    @Test
    fun withoutAServerTheDefaultsAreCopiedAndTheBannerStillLoads() {
        // A stale stored value must be overwritten by the default, not kept.
        prefs.push("facebookBannerID", "stale")

        val main = startMain()

        assertEquals("banner1", prefs.pull("facebookBannerID", ""))
        assertTrue(prefs.pull("isAds", false))
        // The default for this flag is false; true would send the main screen to the navigator
        // instead.
        assertFalse(prefs.pull("isNewAppNavigate", true))
        assertTrue(banner(main) is AdView)
    }

    @Test
    fun referralWalkPicksTheFirstUninstalledAppOfTheDeviceLanguageSlots() {
        // Three slots for each of English and Turkish, each naming a different package.
        listOf("1", "2", "3").forEach { prefs.push("app${it}EN", slot("en.app$it")); prefs.push("app${it}TR", slot("tr.app$it")) }
        // With en.app1 installed the walk skips it, so under the English default locale it picks
        // en.app2.
        install("en.app1")

        RefereAppListHelper.setList(app, prefs)
        assertEquals(slot("en.app2"), prefs.pull("selectedRefereApp", ""))

        // Switching the default locale makes the walk read the Turkish slots, where nothing is
        // installed, so it takes tr.app1.
        Locale.setDefault(Locale("tr"))
        RefereAppListHelper.setList(app, prefs)
        assertEquals(slot("tr.app1"), prefs.pull("selectedRefereApp", ""))

        // With every Turkish slot installed no candidate is left and the choice becomes an empty
        // string.
        listOf("1", "2", "3").forEach { install("tr.app$it") }
        RefereAppListHelper.setList(app, prefs)
        assertEquals("", prefs.pull("selectedRefereApp", ""))
    }

    @Test
    fun referralTurnedOffClearsTheChoice() {
        prefs.push("selectedRefereApp", notes)
        // With the referral flag off, even a valid earlier choice is erased.
        prefs.push("isRefereAdsShow", false)

        RefereAppListHelper.setList(app, prefs)

        assertEquals("", prefs.pull("selectedRefereApp", ""))
    }

    @Test
    fun sponsoredCardShowsTheStoredAppAndATapOpensItsStorePage() {
        prefs.push("selectedRefereApp", notes)
        val main = startMain()

        assertEquals(View.VISIBLE, card(main).visibility)
        assertEquals("Try Notes", main.findViewById<TextView>(R.id.app_ads_desc).text.toString())
        card(main).performClick()
        // The first tap opens the store page by market URI and logs one referral click event.
        assertEquals(Uri.parse("market://details?id=com.example.notes"), main.nextStarted()!!.data)
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("CLICK_REFERE_ADS") })
        // After this, the next tap is expected to open the web URI this helper returns.
        val web = storeOnlyOnTheWeb("com.example.notes")
        card(main).performClick()
        assertEquals(web, main.nextStarted()!!.data)
    }

    @Test
    fun sponsoredCardIsGoneForPremiumMalformedOrMissingEntries() {
        // An entry without appName hides the card instead of showing partial text.
        prefs.push("selectedRefereApp", """{"appDesc":"no name"}""")
        assertEquals(View.GONE, card(startMain()).visibility)

        prefs.push("selectedRefereApp", notes)
        // A valid entry is still hidden for a premium user.
        prefs.push("SHARED_IS_PREMIUM_USER", true)
        assertEquals(View.GONE, card(startMain()).visibility)
    }

    @Test
    fun newAppNavigationOpensNavigatorWithTheEnglishEntryAndItsStoreButton() {
        // Two entries for the same package, one English and one German, to show the entry is
        // chosen by language.
        val info = """[{"lang":"en","title":"New","desc":"Fresh","packageName":"com.example.next","btnText":"Go"},
            {"lang":"de","title":"Neu","desc":"Frisch","packageName":"com.example.next","btnText":"Los"}]"""
        server("isNewAppNavigate" to true, "newAppInfo" to info)

        val main = startMain()
        val next = main.nextStarted()!!
        assertEquals(NavigatorActivity::class.java.name, next.component!!.className)
        // The main screen starts the navigator and closes itself.
        assertTrue(main.isFinishing)

        val navigator = Robolectric.buildActivity(NavigatorActivity::class.java, next).setup().get()
        assertEquals("New", navigator.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Go", navigator.findViewById<Button>(R.id.btn_go).text.toString())
        navigator.findViewById<Button>(R.id.btn_go).performClick()
        assertEquals(Uri.parse("market://details?id=com.example.next"), navigator.nextStarted()!!.data)

        // Built without the intent, the navigator still finds the stored info and picks the German
        // entry for the German default locale.
        Locale.setDefault(Locale.GERMAN)
        val german = Robolectric.buildActivity(NavigatorActivity::class.java).setup().get()
        assertEquals("Neu", german.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun navigatorKeepsItsOwnTextsForMalformedInfo() {
        // The entry lacks desc, packageName and btnText, so the navigator keeps its own resource
        // texts and its button starts nothing.
        prefs.push("newAppInfo", """[{"lang":"en","title":"no other keys"}]""")

        val navigator = Robolectric.buildActivity(NavigatorActivity::class.java).setup().get()
        navigator.findViewById<Button>(R.id.btn_go).performClick()

        assertEquals(app.getString(R.string.new_app_title), navigator.findViewById<TextView>(R.id.tv_title).text.toString())
        assertNull(navigator.nextStarted())
    }

    /**
     * Starts the main screen once from the given stored count, waits 1.5 s for the delayed dialog,
     * and returns the latest dialog only when it has the tv_now view; the screen is finished
     * before returning.
     */
    private fun launchesUntilRateDialog(count: Int): android.app.Dialog? {
        prefs.push("rateDialogCount", count)
        ShadowDialog.reset()
        val main = startMain()
        idle(1500)
        return ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.tv_now) != null }.also { main.finish() }
    }

    @Test
    fun rateDialogShowsOnTheSeventhCountAndNowStopsItAndOpensTheStore() {
        // Counts 0 and 6 show no rate dialog; 7 does, and the stored count moves on by one to 8.
        assertNull(launchesUntilRateDialog(0))
        assertNull(launchesUntilRateDialog(6))
        val dialog = launchesUntilRateDialog(7)!!
        assertEquals(8, prefs.pull("rateDialogCount", 0))

        dialog.findViewById<View>(R.id.tv_now).performClick()

        assertFalse(prefs.pull("isRateDialogShow", true))
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), shadowOf(app).nextStartedActivity.data)
        // After tv_now the show flag is false, so at 14 no dialog appears and the count is not
        // advanced.
        assertNull(launchesUntilRateDialog(14))
        assertEquals(14, prefs.pull("rateDialogCount", 0))
    }

    @Test
    fun maybeClosesTheRateDialogAndStopsItOnlyPastFifteen() {
        // At count 14 tv_maybe only closes the dialog and keeps the flag true; at 21 the same
        // button switches the flag off.
        val second = launchesUntilRateDialog(14)!!
        second.findViewById<View>(R.id.tv_maybe).performClick()
        assertFalse(second.isShowing)
        assertTrue(prefs.pull("isRateDialogShow", true))

        launchesUntilRateDialog(21)!!.findViewById<View>(R.id.tv_maybe).performClick()
        assertFalse(prefs.pull("isRateDialogShow", true))
    }

    @Test
    fun rateDialogIsNotShownOnceTheScreenIsGone() {
        prefs.push("rateDialogCount", 7)
        // The screen is destroyed before the delay ends, so the pending dialog must not appear.
        Robolectric.buildActivity(mehmet.me.whatsave.ui.activity.MainActivity::class.java).setup().pause().stop().destroy()
        idle(1500)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun bannerIsLeftOutForPremiumAdsOffOrOffline() {
        // Three separate launches cover ads turned off, a premium user, and no active network;
        // none of them adds a banner.
        prefs.push("isAds", false)
        assertNull(banner(startMain()))

        prefs.push("isAds", true)
        prefs.push("SHARED_IS_PREMIUM_USER", true)
        assertNull(banner(startMain()))

        prefs.push("SHARED_IS_PREMIUM_USER", false)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertNull(banner(startMain()))
        // Offline, the rate count also stays at 0 even after the delay.
        assertEquals(0, prefs.pull("rateDialogCount", 0).also { idle(1500) })
    }

    @Test
    fun linkExtraOpensTheLinkAndTheMenuOpensSettings() {
        // A link extra makes the main screen open the link at once in a view intent that asks for
        // a new window.
        val main = startMain(Intent(app, mehmet.me.whatsave.ui.activity.MainActivity::class.java).putExtra("link", "https://example.com/news"))

        val view = main.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.com/news"), view.data)
        assertTrue(view.getBooleanExtra("new_window", false))
        shadowOf(main).clickMenuItem(R.id.menu_setting)
        assertEquals(SettingActivity::class.java.name, main.nextStarted()!!.component!!.className)
    }
}
