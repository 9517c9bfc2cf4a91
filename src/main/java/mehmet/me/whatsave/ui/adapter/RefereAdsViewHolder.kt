/*
 * Caches an ad row's logo image, description text and root LinearLayout, each looked up by id once
 * when the row view is created.
 */
package mehmet.me.whatsave.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mehmet.me.whatsave.R

class RefereAdsViewHolder(view: View) : RecyclerView.ViewHolder(view){
    var img_app_logoasd: ImageView = view.findViewById(R.id.img_app_logoasd)
    var app_ads_desc: TextView = view.findViewById(R.id.app_ads_desc)
    var rootView = view.findViewById<LinearLayout>(R.id.rootView)

}
