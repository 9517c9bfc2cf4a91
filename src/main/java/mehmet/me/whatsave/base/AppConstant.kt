/*
 * Holds the app's shared string constants. Each value equals its own name, except appPrefName,
 * which names the SharedPreferences file that LocalPrefManager opens.
 */
package mehmet.me.whatsave.base

class AppConstant {
    companion object {
        const val SHARED_IS_PREMIUM_USER = "SHARED_IS_PREMIUM_USER"
        const val facebookBannerID = "facebookBannerID"
        const val facebookInterstitialID = "facebookInterstitialID"
        const val selectedRefereApp = "selectedRefereApp"
        const val isNewAppNavigate = "isNewAppNavigate"
        const val newAppInfo = "newAppInfo"
        const val isRefereAdsShow = "isRefereAdsShow"
        const val appLanguage = "appLanguage"
        const val adsCounter = "adsCounter"
        const val isRateDialogShow = "isRateDialogShow"
        const val rateDialogCount = "rateDialogCount"
        const val isAds = "isAds"
        const val app1TR = "app1TR"
        const val app1EN = "app1EN"
        const val app2TR = "app2TR"
        const val app2EN = "app2EN"
        const val app3TR = "app3TR"
        const val app3EN = "app3EN"
        /**
         * Changing this value makes LocalPrefManager open a different file, so values saved
         * earlier would no longer be read.
         */
        const val appPrefName = "WHATSAVEPREF"
        const val npa = "npa"

    }
}
