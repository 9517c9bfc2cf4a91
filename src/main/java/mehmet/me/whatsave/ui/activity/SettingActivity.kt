/*
 * Runs the settings screen, where each public handler takes a View it never reads, logs a Firebase
 * Analytics event carrying Locale.getDefault().language, then opens a mail app, the store, a share
 * picker, the how-to screen or a language picker. The screen's context is wrapped by LocaleHelper
 * in attachBaseContext, before onCreate, so its strings follow the saved "appLanguage" preference.
 * onCreate must run before any handler, because every handler logs through the analytics field it
 * sets. The language dialog hands its list to AdapterLanguage, which receives this activity as its
 * context.
 */
package mehmet.me.whatsave.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import kotlinx.android.synthetic.main.activity_setting.*
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.data.model.ModelLanguage
import mehmet.me.whatsave.ui.adapter.AdapterLanguage
import mehmet.me.whatsave.util.LocaleHelper

class SettingActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; a handler reached before that would throw
     * UninitializedPropertyAccessException, since the field is lateinit.
     */
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * The context passed to super is the one LocaleHelper returns for the stored "appLanguage"
     * value, or for the device language when none is stored. base!! throws if the framework passes
     * null.
     */
    override fun attachBaseContext(base: Context?) {
        val pref = LocalPrefManager(base!!)
        super.attachBaseContext(
            LocaleHelper.onAttach(
                base,
                pref.pull("appLanguage", Locale.getDefault().language)
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This switch is static and affects the whole process, not only this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_setting)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        toolbarSetup()
       // The version label is a fixed literal here, written with a "v" prefix, while
       // SplashActivity sets its own "1.1.7" without one.
       tv_version.text = "v1.1.7"
    }

    /**
     * The logged language is whatever Locale.getDefault() returns at click time, which is read
     * separately from the saved "appLanguage" preference.
     */
    fun languageChange(view: View) {
        val localLang: String = Locale.getDefault().language
        val params = Bundle().apply {
            putString("localLang", localLang)
        }
        mFirebaseAnalytics.logEvent("CLICK_SETTING_LANGUAGE_CHANGE", params)
        dialogLanguageChoice()
    }

    private fun toolbarSetup() {
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar just above having installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The toolbar's up arrow acts as the back button rather than navigating to a parent
        // screen.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    fun sendMail(view: View) {
        val localLang: String = Locale.getDefault().language
        val params = Bundle().apply {
            putString("localLang", localLang)
        }
        mFirebaseAnalytics.logEvent("CLICK_SETTING_SEND_MAIL", params)
        // ACTION_SENDTO with a mailto URI limits matches to mail apps. Assigning data after type
        // clears the type, because Intent.setData resets it, so the intent resolves by the mailto
        // scheme alone.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "WhatsaveApp")
            putExtra(Intent.EXTRA_TEXT, "")
            data = Uri.parse("mailto:feedback@mail.example")
            // Starts the mail app in its own task instead of stacking it over this screen.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // With no mail app, startActivity throws, and a message says so.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, resources.getString(R.string.no_mail_app), Toast.LENGTH_SHORT).show()
        }
    }

    fun howtouse(view: View) {
        val localLang: String = Locale.getDefault().language
        val params = Bundle().apply {
            putString("localLang", localLang)
        }
        mFirebaseAnalytics.logEvent("CLICK_SETTING_HOW_TO_USE", params)
        // The settings screen is not finished here, so back returns to it.
        startActivity(Intent(this, HowToUseActivity::class.java))
    }

    fun vote(view: View) {
        val localLang: String = Locale.getDefault().language
        val params = Bundle().apply {
            putString("localLang", localLang)
        }
        mFirebaseAnalytics.logEvent("CLICK_SETTING_RATE_ME", params)
        val appPackageName = packageName
        // The market scheme needs a store app. When none is installed, only
        // ActivityNotFoundException is caught and the same page opens as a web URL; the fallback
        // start has no catch of its own.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)
                )
            )
        } catch (anfe: android.content.ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")

                )
            )
        }
    }

    fun share(view: View) {
        val localLang: String = Locale.getDefault().language
        val params = Bundle().apply {
            putString("localLang", localLang)
        }
        mFirebaseAnalytics.logEvent("CLICK_SETTING_SHARE", params)

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }
        // The same store web page that vote opens when no store app handles the market scheme.
        val link = "https://play.google.com/store/apps/details?id=${packageName}"
        // The subject is a single space, not an empty string.
        val shareSub = " "
        val shareBody = "Whatsave:  $link"
        shareIntent.apply {
            putExtra(Intent.EXTRA_SUBJECT, shareSub)
            putExtra(Intent.EXTRA_TEXT, shareBody)
        }
        // A chooser shows the app picker every time; its title literal is shown as is in every
        // language.
        startActivity(Intent.createChooser(shareIntent, "Paylaş"))
    }

    fun more(view: View) {
        val localLang: String = Locale.getDefault().language
        val params = Bundle().apply {
            putString("localLang", localLang)
        }
        mFirebaseAnalytics.logEvent("CLICK_SETTING_MORE", params)

        // Same market-then-web fallback as vote, aimed at the developer page instead of this app's
        // page.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=ExampleDev")
                )
            );
        } catch (anfe1: android.content.ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev")
                )
            );
        }
    }

    /**
     * A new dialog is built on each call. Being cancelable, back or a tap outside dismisses it
     * without a choice.
     */
    private fun dialogLanguageChoice() {
        val dialog = Dialog(this, R.style.AppCompatAlertDialogStyle)
        dialog.setContentView(R.layout.dialog_language_choice)
        dialog.setCancelable(true)
        // A transparent window background lets the layout's own background define the dialog's
        // visible shape.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val rcView = dialog.findViewById<RecyclerView>(R.id.rc_view_language)

        // 22 entries, shown in this order. Each has a localized label, a flag drawable and the
        // language code passed to AdapterLanguage, for example "tr" for the first row.
        val languageList = ArrayList<ModelLanguage>().apply {
            add(ModelLanguage(resources.getString(R.string.language_turkish), R.drawable.ic_turkey,"tr"))
            add(ModelLanguage(resources.getString(R.string.language_english), R.drawable.ic_united_kingdom,"en"))
            add(ModelLanguage(resources.getString(R.string.language_french), R.drawable.ic_france,"fr"))
            add(ModelLanguage(resources.getString(R.string.language_italian), R.drawable.ic_italy,"it"))
            add(ModelLanguage(resources.getString(R.string.language_dutch), R.drawable.ic_netherlands,"nl"))
            add(ModelLanguage(resources.getString(R.string.language_russian), R.drawable.ic_russia,"ru"))
            add(ModelLanguage(resources.getString(R.string.language_swedish), R.drawable.ic_sweden,"sv"))
            add(ModelLanguage(resources.getString(R.string.language_portuguese), R.drawable.ic_portugal,"pt"))
            add(ModelLanguage(resources.getString(R.string.language_azeri), R.drawable.ic_azerbaijan,"az"))
            add(ModelLanguage(resources.getString(R.string.language_arabic), R.drawable.ic_united_arab_emirates,"ar"))
            add(ModelLanguage(resources.getString(R.string.language_hindi), R.drawable.ic_india,"hi"))
            add(ModelLanguage(resources.getString(R.string.language_georgian), R.drawable.ic_georgia,"ka"))
            add(ModelLanguage(resources.getString(R.string.language_spanish), R.drawable.ic_spain,"es"))
            add(ModelLanguage(resources.getString(R.string.language_dennmak), R.drawable.ic_denmark,"da"))
            add(ModelLanguage(resources.getString(R.string.language_german), R.drawable.ic_germany,"de"))
            add(ModelLanguage(resources.getString(R.string.language_estonian), R.drawable.ic_estonia,"et"))
            add(ModelLanguage(resources.getString(R.string.language_finnish), R.drawable.ic_finland,"fi"))
            add(ModelLanguage(resources.getString(R.string.language_irish), R.drawable.ic_ireland,"ga"))
            add(ModelLanguage(resources.getString(R.string.language_japan), R.drawable.ic_japan,"ja"))
            add(ModelLanguage(resources.getString(R.string.language_korean), R.drawable.ic_korea,"ko"))
            add(ModelLanguage(resources.getString(R.string.language_norwegian), R.drawable.ic_norway,"nb"))
            add(ModelLanguage(resources.getString(R.string.language_slovenian), R.drawable.ic_slovenia,"sl"))
        }

        val adapter = AdapterLanguage(this, languageList)
        rcView.layoutManager =
            LinearLayoutManager(this)
        rcView.adapter = adapter

        // The attributes are set after setContentView and before show; WRAP_CONTENT on both sides
        // sizes the window to the list, centred on screen.
        val lp = dialog.window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = lp
        dialog.show()
    }
}
