/*
 * Holds constant strings for an ad ID and the interstitial and banner placement names.
 */
package mehmet.me.whatsave.util

object Constants {
    const val ADS_ID = "YOUR_ADS_ID"
    const val INTERSTITIAL_ADS_PLACEMENT = "interstitial1"
    const val BANNER_ADS_PLACEMENT = "banner1"
}
