/*
 * Shows a notice that points the user to another app. onCreate reads the "newAppInfo" JSON from
 * LocalPrefManager, and jsonParse picks the entry for the device language, whose texts fill the
 * title, description and button. Tapping the button opens that entry's package in the store; when
 * parsing yields no entry, the layout keeps its own texts and the button does nothing.
 */
package mehmet.me.whatsave.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.util.LocaleHelper

import org.json.JSONArray

class NavigatorActivity : AppCompatActivity() {

    private lateinit var shared: LocalPrefManager


    /**
     * Same locale wrapping as the main screen, done before onCreate from the stored "appLanguage"
     * or the device language.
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
        setContentView(R.layout.activity_navigator)

        shared = LocalPrefManager(this)
        // When the preference is absent, the default "" is parsed, and JSONArray rejects it, so
        // data is null.
        val data = jsonParse(shared.pull("newAppInfo", ""))

        if (data != null) {
            findViewById<TextView>(R.id.tv_title).text = data.title
            findViewById<TextView>(R.id.tv_desc).text = data.desc
            findViewById<Button>(R.id.btn_go).text = data.btnText
        }


        findViewById<Button>(R.id.btn_go).setOnClickListener {
            if (data != null) {
                openGooglePlay(data.packageName)
            }
        }
    }

    /**
     * Opens the market: link first and falls back to the Google Play web page when no activity
     * handles it.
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


    /**
     * Returns null when the string is not a JSON array or when any element lacks one of the five
     * string fields, even if an earlier element matched. Otherwise it prefers the entry whose lang
     * equals the device language and falls back to the "en" entry, and among duplicates the later
     * one wins. Example: on a "de" device, entries en and de give de, entries en and fr give en,
     * and fr alone gives null.
     */
    private fun jsonParse(stringJson: String): NavigatorModel? {

        val localLang = Locale.getDefault().language

        val json: JSONArray
        try {
            json = JSONArray(stringJson)
        } catch (e: Exception) {
            return null
        }

        var localLangData: NavigatorModel? = null
        var defaultLangData: NavigatorModel? = null

        for (i in 0 until json.length()) {
            try {
                val obj = json.getJSONObject(i)
                val lang = obj.getString("lang")
                val title = obj.getString("title")
                val desc = obj.getString("desc")
                val packageName = obj.getString("packageName")
                val btnText = obj.getString("btnText")

                // Both checks run for every entry, so on an English device a single "en" entry
                // fills both results.
                if (lang == "en") {
                    defaultLangData = NavigatorModel(title, desc, packageName, btnText)
                }

                if (lang == localLang) {
                    localLangData = NavigatorModel(title, desc, packageName, btnText)
                }
            } catch (e: Exception) {
                return null
            }
        }

        return localLangData ?: defaultLangData
    }
}
