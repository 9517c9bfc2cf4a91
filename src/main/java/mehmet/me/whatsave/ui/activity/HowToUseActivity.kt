/*
 * Shows the how-to-use and FAQ text in the app language the user picked, with a toolbar that
 * navigates back and a banner ad. The locale is applied in attachBaseContext before onCreate runs,
 * so string resources loaded later resolve in that language.
 */
package mehmet.me.whatsave.ui.activity

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.util.AdsHelper
import mehmet.me.whatsave.util.LocaleHelper

class HowToUseActivity : AppCompatActivity() {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Reads the "appLanguage" preference, falling back to the device language, and passes the
     * context wrapped by LocaleHelper.onAttach to super. base must be non-null, or the !! throws.
     */
    override fun attachBaseContext(base: Context?) {
        val prefs = LocalPrefManager(base!!)
        val defaultLang = Locale.getDefault().language
        super.attachBaseContext(LocaleHelper.onAttach(base, prefs.pull("appLanguage", defaultLang)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_how_to_use)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)



        // Tags the OPEN_HOW_TO_USE_PAGE event with whatever language Locale.getDefault() reports
        // at this point.
        val localLang= Locale.getDefault().language

        val bundle = Bundle().also {
            it.putString("localLang", localLang)
        }

        mFirebaseAnalytics.logEvent("OPEN_HOW_TO_USE_PAGE", bundle)


        // Must follow setContentView, because it looks up the toolbar in that layout.
        toolbarSetup()
        // The string resource holds HTML markup, which fromHtml turns into styled text for tv_ss.
        val faqText: Spanned = Html.fromHtml(this.getString(R.string.siksorulan))

        val tv_ss: TextView = findViewById(R.id.tv_ss)
        tv_ss.text = faqText

        val localPrefManager = LocalPrefManager(this@HowToUseActivity)


        val adsLayout: LinearLayout = findViewById(R.id.linear_ads_area)
        AdsHelper.facebookBannerAdsLoad(adsLayout, localPrefManager, this@HowToUseActivity, this@HowToUseActivity)
    }

    private fun toolbarSetup() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The !! relies on the setSupportActionBar call just above having installed an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)



        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
