/*
 * Copies values from a FirebaseRemoteConfig instance into LocalPrefManager, under keys identical
 * to their remote config keys, so other code can read them from preferences. remoteSetting does
 * not fetch or activate anything. It stores whatever the instance currently returns, so new values
 * only land if they were activated before the call. RefereAppListHelper.setList reads the app
 * slots and "isRefereAdsShow" stored here, so it sees fresh values only when run after this.
 */
package mehmet.me.whatsave.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import mehmet.me.whatsave.data.local.LocalPrefManager

class RemoteConfigHelper {
    companion object {
        fun remoteSetting(shared:LocalPrefManager, remoteConfig:FirebaseRemoteConfig) {
            //app1 tr
            val app1TR = remoteConfig.getString("app1TR")
            shared.push("app1TR",app1TR)
            //app1 en
            val app1EN = remoteConfig.getString("app1EN")
            shared.push("app1EN",app1EN)
             //app2 tr
            val app2TR = remoteConfig.getString("app2TR")
            shared.push("app2TR",app2TR)
            //app2 en
            val app2EN = remoteConfig.getString("app2EN")
            shared.push("app2EN",app2EN)
            //app3 tr
            val app3TR = remoteConfig.getString("app3TR")
            shared.push("app3TR",app3TR)
            //app3 en
            val app3EN = remoteConfig.getString("app3EN")
            shared.push("app3EN",app3EN)
            //is ads
            val isAds = remoteConfig.getBoolean("isAds")
            shared.push("isAds",isAds)
            //facebookBanner
            val facebookBannerID = remoteConfig.getString("facebookBannerID")
            shared.push("facebookBannerID",facebookBannerID)
            //facebookInterstitial
            val facebookInterstitialID = remoteConfig.getString("facebookInterstitialID")
            shared.push("facebookInterstitialID",facebookInterstitialID)
            //refere show
            val isRefereAdsShow = remoteConfig.getBoolean("isRefereAdsShow")
            shared.push("isRefereAdsShow",isRefereAdsShow)
            //isNewAppNavigate
            val isNewAppNavigate = remoteConfig.getBoolean("isNewAppNavigate")
            shared.push("isNewAppNavigate",isNewAppNavigate)
            //newAppInfo
            val newAppInfo = remoteConfig.getString("newAppInfo")
            shared.push("newAppInfo",newAppInfo)

        }
    }
}
