/*
 * Caches the views of one status row: a circular thumbnail, type and status icons, a date label
 * and the root ConstraintLayout. Each is found once by id when the row view is created.
 */
package mehmet.me.whatsave.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import mehmet.me.whatsave.R

class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var imageView: CircleImageView =view.findViewById<CircleImageView>(R.id.item_status_image)
    var imgType: ImageView = view.findViewById<ImageView>(R.id.item_status_img_type)
    var imgStatus: ImageView =view.findViewById<ImageView>(R.id.item_status_img_status)
    var tv_date: TextView = view.findViewById<TextView>(R.id.item_status_tv_date)
    var rootView = view.findViewById<ConstraintLayout>(R.id.rootView)

}
