/*
 * Holds an ad banner row's view for a RecyclerView without view lookups.
 */
package mehmet.me.whatsave.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class AdsBannerViewholder(view: View):RecyclerView.ViewHolder(view) {

}
