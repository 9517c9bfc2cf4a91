// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that can't be had
// here: only the members the app calls. There is no ad server, so every load gets no ad: a banner
// stays empty and an interstitial's listener hears onError. Each load is logged under the tag "Ads".
package com.facebook.ads

import android.content.Context
import android.util.Log
import android.widget.LinearLayout

object AudienceNetworkAds {
    @JvmStatic
    fun initialize(context: Context) {
        Log.i("Ads", "initialize ${context.packageName}")
    }
}

interface Ad

class AdError(val errorMessage: String)

enum class AdSize { BANNER_HEIGHT_50 }

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
    fun onError(ad: Ad?, adError: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

class AdView(context: Context, val placementId: String, val adSize: AdSize) : LinearLayout(context), Ad {
    fun loadAd() {
        Log.i("Ads", "banner $placementId: no ad")
    }
}

class InterstitialAd(context: Context, val placementId: String) : Ad {
    val isAdLoaded: Boolean = false
    val isAdInvalidated: Boolean = false

    fun buildLoadAdConfig() = LoadConfigBuilder()

    fun loadAd(config: LoadConfig) {
        Log.i("Ads", "interstitial $placementId: no ad")
        config.listener?.onError(this, AdError("No fill"))
    }

    fun show(): Boolean = false

    class LoadConfig(val listener: InterstitialAdListener?)

    class LoadConfigBuilder {
        private var listener: InterstitialAdListener? = null
        fun withAdListener(listener: InterstitialAdListener) = apply { this.listener = listener }
        fun build() = LoadConfig(listener)
    }
}
