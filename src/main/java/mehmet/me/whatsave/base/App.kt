/*
 * Sets up the application process: before attaching, it wraps the base context in the saved app
 * language, and on creation it initializes the Audience Network ads SDK.
 */
package mehmet.me.whatsave.base

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.facebook.ads.AudienceNetworkAds
import java.util.Locale
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.util.LocaleHelper

class App : MultiDexApplication() {



    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        AudienceNetworkAds.initialize(this)


    }

    override fun attachBaseContext(base: Context?) {

        val localPrefManager = LocalPrefManager(base!!)
        // If no language was saved, the device's current language code is used, so a fresh install
        // follows the system locale.
        val lang = localPrefManager.pull(AppConstant.appLanguage, Locale.getDefault().language)

        super.attachBaseContext(LocaleHelper.onAttach(base, lang))

    }

}
