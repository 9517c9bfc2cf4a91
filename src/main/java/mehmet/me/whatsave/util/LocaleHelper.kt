package mehmet.me.whatsave.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import mehmet.me.whatsave.base.AppConstant
import mehmet.me.whatsave.data.local.LocalPrefManager

/**
 * Applies the app language to a context. Locale.getDefault() is left alone, since the app reads it
 * as the device language.
 */
object LocaleHelper {

    /**
     * Stores lang under appLanguage and returns a context whose resources use that language.
     */
    fun onAttach(context: Context, lang: String): Context {
        LocalPrefManager(context).push(AppConstant.appLanguage, lang)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(lang))
        return context.createConfigurationContext(configuration)
    }
}
