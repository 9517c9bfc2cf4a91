/*
 * Hosts the app's main tabbed screen: it applies the saved language before creation, builds the
 * tabs from a PagerAdapter over a ViewPager, and opens any link handed in through the "link"
 * extra. Remote Config is fetched and activated in the background. Once that task completes, with
 * success or failure alike, the config goes to RemoteConfigHelper and RefereAppListHelper, then
 * setRefereApp uses the stored preferences to choose between jumping to NavigatorActivity and
 * showing the sponsored-app strip, and the banner ad area is loaded. A delayed check on a
 * preference counter may also show the rate-me dialog, whose buttons update the same preferences.
 */
package mehmet.me.whatsave.ui.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.util.Locale

import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.ui.adapter.PagerAdapter
import mehmet.me.whatsave.util.AdsHelper
import mehmet.me.whatsave.util.LocaleHelper
import mehmet.me.whatsave.util.RefereAppListHelper
import mehmet.me.whatsave.util.RemoteConfigHelper

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Preference store shared by the Remote Config callbacks, setRefereApp and the rate dialog; it
     * is assigned in onCreate, so none of them may run before that.
     */
    private lateinit var shared: LocalPrefManager
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, and here it carries only the delayed rate-dialog check.
     */
    private val rateHandler = Handler()


    /**
     * Runs before onCreate, so it builds its own LocalPrefManager from the raw base context; the
     * stored "appLanguage" falls back to the device language, and the context LocaleHelper returns
     * is the one every resource lookup of this activity goes through.
     */
    override fun attachBaseContext(base: Context?) {
        val prefs = LocalPrefManager(base!!)
        val defaultLang = Locale.getDefault().language
        super.attachBaseContext(
            LocaleHelper.onAttach(
                base, prefs.pull("appLanguage", defaultLang)
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets vector drawables referenced from resources be inflated through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        shared = LocalPrefManager(this)


        // With a fetch interval of 4200 seconds, a cached config younger than 70 minutes is reused
        // instead of being fetched again.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(4200)
            .build()

        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // The completion listener is scoped to this activity, so it is dropped if the activity
        // stops before the fetch finishes.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this, object : OnCompleteListener<Boolean?> {
                override fun onComplete(task: Task<Boolean?>) {
                    // These listeners attach to a task that has already completed, so exactly one
                    // of them fires; both run the same helpers, which then read whatever values
                    // Remote Config currently holds.
                    task.addOnSuccessListener(object : OnSuccessListener<Boolean?> {
                        override fun onSuccess(aBoolean: Boolean?) {
                            // Get Remote Value

                            RemoteConfigHelper.remoteSetting(shared, remoteConfig)
                            RefereAppListHelper.setList(this@MainActivity, shared)

                            setRefereApp()

                        }
                    })
                        .addOnFailureListener(object : OnFailureListener {
                            override fun onFailure(e: Exception) {
                                //Default Value
                                RemoteConfigHelper.remoteSetting(shared, remoteConfig)
                                RefereAppListHelper.setList(this@MainActivity, shared)
                                setRefereApp()
                            }
                        })

                    //==============================================================
                    // Open FB Ads banner Area

                    val adsLinear = findViewById<LinearLayout>(R.id.linear_ads_area)
                    // The banner loads after the fetch completes, whichever way it ended.
                    AdsHelper.facebookBannerAdsLoad(
                        adsLinear,
                        shared,
                        this@MainActivity,
                        this@MainActivity
                    )

                    // Open FB Ads banner Area
                    //==============================================================
                }
            })



        // ===================================
        // Open link passed in the intent
        if (intent.getStringExtra("link") != null) {
            // The non-null assertion holds because the extra was just checked; the local val
            // intent shadows the activity's own intent for the rest of this block.
            val link = intent.getStringExtra("link")!!
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val b = Bundle()
            b.putBoolean("new_window", true)
            intent.putExtras(b)
            startActivity(intent)
        }
        // Open link passed in the intent
        // ===================================


        val pagerAdapter = PagerAdapter(supportFragmentManager, this)
        findViewById<ViewPager>(R.id.mViewPager).adapter = pagerAdapter

        // The adapter is set before setupWithViewPager, so the TabLayout can build one tab per
        // page the adapter reports.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))


        // The 1.5 second delay runs on the main looper, so the dialog can show from here. It is
        // removed in onDestroy so that it never shows on a closed screen.
        rateHandler.postDelayed(
            {
                if (isNetworkAvailable(this@MainActivity)) {
                    if (shared.pull("isRateDialogShow", true)) {

                        // The count is read before it is incremented, and it rises on every
                        // creation that has network while prompts are enabled.
                        val count = shared.pull("rateDialogCount", 0)
                        shared.push("rateDialogCount", (count + 1))

                        // The dialog appears when the stored value read was 7, 14, 21 and so on;
                        // zero is excluded because 0 % 7 is also 0.
                        if ((count % 7) == 0 && count != 0) {
                            dialogRateMe()
                        }
                    }
                }
            },
            1500
        )
    }


    override fun onDestroy() {
        // Passing null clears every pending callback and message on this handler, which here is
        // only the rate check.
        rateHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Returns false when the system service is not a ConnectivityManager or there is no active
     * network, and true only when the active network reports itself connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        var networkInfo: NetworkInfo? = null
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE)
        if (connectivityManager is ConnectivityManager) {
            networkInfo = connectivityManager.activeNetworkInfo
        }
        return networkInfo != null && networkInfo.isConnected
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * The settings item opens SettingActivity, yet every item, that one included, is still passed
     * to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_setting -> {
                startActivity(Intent(this@MainActivity, SettingActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }


    // Set Refere App
    fun setRefereApp() {

        // check if navigate user
        val isNewAppNavigate = shared.pull("isNewAppNavigate", false)
        // When the stored "isNewAppNavigate" flag is set, the user is sent to NavigatorActivity
        // and this screen is finished.
        if (isNewAppNavigate) {
            startActivity(Intent(this@MainActivity, NavigatorActivity::class.java))
            finish()
        }


        // The sponsored strip shows only for a non-premium user with "isRefereAdsShow" on and a
        // non-empty "selectedRefereApp" JSON that parses; every other branch, a parse error
        // included, hides it.
        if (!shared.pull("SHARED_IS_PREMIUM_USER", false)) {
            if (shared.pull("isRefereAdsShow", true)) {
                val selectedReferInfoStr = shared.pull("selectedRefereApp", "")
                if (selectedReferInfoStr != "") {
                    try {
                        // The object must carry appName, appDesc, appImageURL and appPackageID as
                        // strings; a malformed string or a missing key throws JSONException, which
                        // the catch below turns into a hidden strip.
                        val obj = JSONObject(selectedReferInfoStr)
                        val appName = obj.getString("appName")
                        val appDesc = obj.getString("appDesc")
                        val appLogoURL = obj.getString("appImageURL")
                        val appPackageID = obj.getString("appPackageID")

                        // An empty URL skips Glide, leaving whatever image the layout already
                        // holds.
                        if (appLogoURL != "") {
                            Glide.with(this).load(appLogoURL).into(findViewById<ImageView>(R.id.img_app_logoasd))
                        }
                        findViewById<TextView>(R.id.app_ads_desc).text = appDesc

                        findViewById<RelativeLayout>(R.id.relative_sponsored_app).visibility = View.VISIBLE

                        // The listener captures appName and appPackageID, so each tap logs the app
                        // name together with the device language at click time, then opens that
                        // package's store page.
                        findViewById<RelativeLayout>(R.id.relative_sponsored_app).setOnClickListener {

                            val currentLanguage = Locale.getDefault().language

                            val params = Bundle()
                            params.putString("appname", appName)
                            params.putString("localLang", currentLanguage)
                            mFirebaseAnalytics.logEvent("CLICK_REFERE_ADS", params)

                            openGooglePlay(appPackageID)
                        }
                    } catch (e: Exception) {
                        findViewById<RelativeLayout>(R.id.relative_sponsored_app).visibility = View.GONE
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.relative_sponsored_app).visibility = View.GONE
                }
            } else {
                findViewById<RelativeLayout>(R.id.relative_sponsored_app).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relative_sponsored_app).visibility = View.GONE
        }
    }

    /**
     * Tries the store app's market: link first; if no activity handles it, the same package opens
     * as a Google Play web page.
     */
    private fun openGooglePlay(appPackageID: String) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageID")
            )
            startActivity(intent)
        } catch (notFoundException: ActivityNotFoundException) {
            val intent2 = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageID")
            )
            startActivity(intent2)
        }
    }


    // Rate Me Dialog
    private fun dialogRateMe() {

        val dialog = Dialog(this@MainActivity, R.style.AppCompatAlertDialogStyle)
        dialog.setContentView(R.layout.layout_rate_me)
        dialog.setCancelable(true)
        // A transparent window background removes the dialog's default frame, so only the layout's
        // own background shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvMaybe = dialog.findViewById<TextView>(R.id.tv_maybe)
        val tvNow = dialog.findViewById<TextView>(R.id.tv_now)

        tvNow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Rating now turns prompts off for good and opens this app's own store page
                // through its packageName.
                shared.push("isRateDialogShow", false)
                openGooglePlay(packageName)
                dialog.dismiss()
            }
        })

        tvMaybe.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // "Maybe" keeps prompts enabled until the stored count passes 15. A dialog shown
                // at count 14 leaves 15 stored, so it comes back at 21, and there the stored 22
                // ends prompts on "Maybe", so "Maybe" allows at most three showings, at 7, 14 and
                // 21.
                if (shared.pull("rateDialogCount", 0) > 15) {
                    shared.push("isRateDialogShow", false)
                }
                dialog.dismiss()
            }
        })

        // The attributes are edited and then reassigned to the window, which centres the dialog
        // and sizes it to its content.
        val wlp: WindowManager.LayoutParams = dialog.window!!.attributes

        wlp.gravity = Gravity.CENTER
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT

        dialog.window!!.attributes = wlp

        dialog.show()
    }
    // Rate Me Dialog
}
