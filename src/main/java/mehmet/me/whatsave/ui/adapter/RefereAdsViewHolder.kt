package mehmet.me.whatsave.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import status.saver.story.downloader.whatsave.R

class RefereAdsViewHolder(view: View) : RecyclerView.ViewHolder(view){
    var img_app_logoasd: ImageView = view.findViewById(R.id.img_app_logoasd)
    var app_ads_desc: TextView = view.findViewById(R.id.app_ads_desc)
    /**
     * This id comes from mehmet.me.whatsave.R, while the other two come from
     * status.saver.story.downloader.whatsave.R.
     */
    var rootView = view.findViewById<LinearLayout>(mehmet.me.whatsave.R.id.rootView)

}
