/*
 * Loads Facebook Audience Network ads only when a network is connected, the user is not premium
 * and the "isAds" flag stored in LocalPrefManager is true. Ad unit IDs are read from the same
 * preferences, with string resources as the fallback. Interstitials are shown from the listener's
 * onAdLoaded callback, so the show happens asynchronously after the load function returns. The
 * counter variant also keeps a running count in preferences and only loads an ad on every sayi-th
 * call.
 */
package mehmet.me.whatsave.util

import android.content.Context
import android.net.ConnectivityManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager

class AdsHelper{
    companion object{
        private var testMode: Boolean = true

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // The is check smart-casts the service so activeNetworkInfo can be read, and a null
            // network counts as disconnected.
            return connectivityManager is ConnectivityManager
                    && connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
        fun facebookInterstitialAdsLoadWithCounter(sayi: Int, shared: LocalPrefManager,context: Context){
            if (!isNetworkAvailable(context)) return
            val  ispremium = shared.pull("SHARED_IS_PREMIUM_USER", false)
            if (ispremium) return // if user premium
            // Example with sayi 3: stored counts 1 and 2 return, count 3 passes, then 4 and 5
            // return and 6 passes. The count is written before the isAds check, so it keeps
            // advancing while ads are turned off.
            val adsCounter: Int= shared.pull("adsCounter", 0)+1
            shared.push("adsCounter",adsCounter)
            if (adsCounter % sayi != 0) return
            val isAds = shared.pull("isAds", true)
            if (!isAds) return // if merit ads false
            val defaultInterstitialId = context.resources.getString(R.string.facebookInterstitial)
            val interstitialId = shared.pull("facebookInterstitialID", defaultInterstitialId)
            // A new InterstitialAd is created on each passing call, and only the listener below
            // keeps a reference to it.
            val ad = InterstitialAd(context, interstitialId)
            ad.loadAd(
                ad.buildLoadAdConfig()
                    .withAdListener(object : InterstitialAdListener {
                        override fun onInterstitialDisplayed(p0: Ad?) {
                        }
                        override fun onInterstitialDismissed(p0: Ad?) {
                        }
                        // Load errors are ignored, so a failed load just shows nothing.
                        override fun onError(p0: Ad?, p1: AdError?) {
                        }
                        override fun onAdLoaded(p0: Ad?) {
                            // Check if interstitialAd has been loaded successfully
                            if (!ad.isAdLoaded) {
                                return
                            }
                            // Check if ad is already expired or invalidated, and do not show ad if that is the case.
                            if (ad.isAdInvalidated) {
                                return
                            }
                            // Show the ad
                            ad.show()
                        }
                        override fun onAdClicked(p0: Ad?) {
                        }

                        override fun onLoggingImpression(p0: Ad?) {
                        }
                    }).build())
        }
        /**
         * This does the same as the counter variant without the counter, so every call that passes
         * the gates loads and shows an interstitial.
         */
        fun facebookInterstitialAdsLoad(shared: LocalPrefManager, context: Context, activity: AppCompatActivity){
            if (!isNetworkAvailable(context)) return
            val  ispremium = shared.pull("SHARED_IS_PREMIUM_USER", false)
            if (ispremium) return // if user premium
            val isAds = shared.pull("isAds", true)
            if (!isAds) return // if merit ads false
            val defaultInterstitialId = context.resources.getString(R.string.facebookInterstitial)
            val interstitialId = shared.pull("facebookInterstitialID", defaultInterstitialId)
            val ad = InterstitialAd(context, interstitialId)
            ad.loadAd(
                ad.buildLoadAdConfig()
                    .withAdListener(object : InterstitialAdListener {
                        override fun onInterstitialDisplayed(p0: Ad?) {
                        }
                        override fun onInterstitialDismissed(p0: Ad?) {
                        }
                        override fun onError(p0: Ad?, p1: AdError?) {
                        }
                        override fun onAdLoaded(p0: Ad?) {
                            // Check if interstitialAd has been loaded successfully
                            if (!ad.isAdLoaded) {
                                return
                            }
                            // Check if ad is already expired or invalidated, and do not show ad if that is the case.
                            if (ad.isAdInvalidated) {
                                return
                            }
                            // Show the ad
                            ad.show()
                        }
                        override fun onAdClicked(p0: Ad?) {
                        }

                        override fun onLoggingImpression(p0: Ad?) {
                        }
                    }).build())
        }
        //bu dosyanın amacı birden fazla facebook ads türünü tek bir yerden yönetmektir
        fun facebookBannerAdsLoad(view:LinearLayout, shared: LocalPrefManager, context: Context, activity: AppCompatActivity){
            if (!isNetworkAvailable(context)) return
            val  ispremium = shared.pull("SHARED_IS_PREMIUM_USER", false)
            if (ispremium)  return // if user premium
            val isAds = shared.pull("isAds", true)
            if (!isAds) return // if merit ads false
            val defaultBannerId = context.resources.getString(R.string.facebookBanner)
            val bannerId = shared.pull("facebookBannerID", defaultBannerId)
            // The banner has a fixed height of 50 dp and takes its ID from preferences, falling
            // back to the resource string.
            val adView = AdView(context, bannerId, AdSize.BANNER_HEIGHT_50)
            // The view is added to the container before loading, so the banner appears in place
            // once the load completes; each call adds another AdView.
            view.addView(adView)
            adView.loadAd()
        }
    }
}
