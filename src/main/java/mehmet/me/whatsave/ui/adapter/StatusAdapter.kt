/*
 * Shows a list of status items in a RecyclerView as four row kinds: photo, video, a referral app
 * promotion and a banner container. getItemViewType turns each item's type string into a number
 * from 0 to 3. onCreateViewHolder inflates the layout for that number, and onBindViewHolder fills
 * the row and sets its click handlers. Tapping a media row opens a detail screen, and tapping its
 * status icon copies the file to external storage. Tapping a referral row opens the store listing,
 * and dates appear as day, localized month name, year and hour:minute.
 */
package mehmet.me.whatsave.ui.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.ui.activity.PhotoDetailActivity
import mehmet.me.whatsave.ui.activity.VideoDetailActivity
import mehmet.me.whatsave.util.SingleMediaScanner

/**
 * items is read by position on every bind, so list changes must be announced to the adapter.
 * className is passed unchanged to the detail screens.
 */
class StatusAdapter(
    private var context: Context,
    private val items: ArrayList<ModelStatus>,
    private val className: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These strings are compared against ModelStatus.type with exact, case-sensitive equality, so
     * they must match what the data layer stores.
     */
    var TYPE_PHOTO = "Photo"
    var TYPE_VIDEO = "Video"
    var TYPE_REFERE_ADS = "TYPE_REFERE_ADS"


    /**
     * For example, "Photo" gives 0, "Video" gives 1 and "TYPE_REFERE_ADS" gives 2. Any other
     * string, including an unexpected one, gives 3 and becomes a banner row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item.type == TYPE_PHOTO) {
            0
        } else if (item.type == TYPE_VIDEO) {
            1
        } else if (item.type == TYPE_REFERE_ADS) {
            2
        } else {
            3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            // Photos and videos share item_photo and PhotoViewHolder. They differ only in the type
            // icon and the detail screen chosen in onBindViewHolder.
            0 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo, parent, false)
                PhotoViewHolder(view)
            }
            1 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo, parent, false)
                PhotoViewHolder(view)
            }
            2 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_refere_ads, parent, false)
                RefereAdsViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.banner_ad_container, parent, false)
                AdsBannerViewholder(view)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when {
            // Each handler is set again on every bind, so a recycled holder always acts on the
            // item at its current position.
            holder.itemViewType == 0 -> {
                val viewHolder = holder as PhotoViewHolder

                Glide.with(context)
                    .load(item.path)
                    .into(viewHolder.imageView)


                viewHolder.imgType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_photo))


                viewHolder.tv_date.text = convertLongToTime(context, item.date)


                // A set isDownload shows the download icon, meaning the file can still be copied.
                // A cleared flag shows the success icon.
                if (item.isDownload) {
                    viewHolder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_download))
                } else {
                    viewHolder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_success))
                }


                viewHolder.rootView.setOnClickListener {
                    navigateToDetail(item, PhotoDetailActivity())
                }

                // The copy runs only while isDownload is set, and the icon switches to success
                // unless that copy failed. The flag is not changed, so a later rebind picks the
                // icon from the flag again.
                viewHolder.imgStatus.setOnClickListener {
                    if (item.isDownload) {
                        if (!saveMediaToLocal(item)) return@setOnClickListener
                    }

                    viewHolder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_success))
                }

            }
            // This works like the photo branch. The click handler is set before the icon here, but
            // the order has no effect because the handler runs only on a tap.
            holder.itemViewType == 1 -> {
                val viewHolder = holder as PhotoViewHolder

                Glide.with(context)
                    .load(item.path)
                    .into(viewHolder.imageView)

                viewHolder.imgType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video))


                viewHolder.tv_date.text = convertLongToTime(context, item.date)

                viewHolder.imgStatus.setOnClickListener {

                    if (item.isDownload) {
                        if (!saveMediaToLocal(item)) return@setOnClickListener
                    }

                    viewHolder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_success))

                }


                if (item.isDownload)
                    viewHolder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_download))
                else
                    viewHolder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_success))



                viewHolder.rootView.setOnClickListener {
                    navigateToDetail(item, VideoDetailActivity())
                }
            }
            // No branch handles type 3, so banner rows stay as inflated and get no data from the
            // item.
            holder.itemViewType == 2 -> {
                val viewHolder = holder as RefereAdsViewHolder
                viewHolder.app_ads_desc.text = item.refereAppName

                Glide.with(context)
                    .load(item.refereAppLogo)
                    .into(viewHolder. img_app_logoasd)

            viewHolder.rootView.setOnClickListener {
                openGooglePlay(context, item.refereAppPackage)
            }
        }
    }

}

/**
 * The context must be an Activity, or the cast throws ClassCastException before either intent is
 * tried.
 */
private fun openGooglePlay(context: Context, appPackageName: String) {
    try {
        (context as Activity).startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        // No store app installed, fall back to the web page
        (context as Activity).startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        )
    }
}

/**
 * Copies the status file into a "Whatsave" folder at the root of external storage. mkdir creates
 * only that last folder level. Returns false when the copy failed.
 */
private fun saveMediaToLocal(item: ModelStatus): Boolean {

    // The folder sits directly under the external storage root, not inside an app-specific
    // directory.
    val path = Environment.getExternalStorageDirectory().absolutePath+"/Whatsave"


    val directory: File = File(path)
    // The result of mkdir is ignored. If the folder is still missing, copyTo throws and the catch
    // below returns false.
    if (!directory.exists()) {
        directory.mkdir()
    }

    try {
        // The file name comes from item.name, so two statuses with the same name map to the same
        // destination.
        val destination = File("${directory.absolutePath}/${item.name}")
        // If a file with the same name already exists, nothing happens and no toast is shown. A
        // failed copy shows a message instead.
        if (!destination.exists()) {
            val src = File(item.path)
            // copyTo without overwrite throws if the target exists. The exists check above keeps
            // this from happening on a second tap.
            src.copyTo(destination)
            try {
                // Any failure of the media scan is swallowed, so the save still counts as
                // successful.
                SingleMediaScanner(context, destination)
            } catch (e: java.lang.Exception) {

            }

            Toast.makeText(context, context.resources.getString(R.string.saved_message), Toast.LENGTH_SHORT).show()
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        Toast.makeText(context, context.resources.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
        return false
    }
    // True covers both a new copy and a file that was already present.
    return true
}

/**
 * The Activity instance is used only for its class. The detail screen reads the item under the key
 * "status" and the list source under the key "className".
 */
private fun navigateToDetail(item: ModelStatus, toClass: Activity) {
    val intent = Intent(context, toClass::class.java)
    intent.putExtra("status", item)

    intent.putExtra("className", className)

    context.startActivity(intent)
}


/**
 * time is taken as epoch milliseconds. Each SimpleDateFormat uses the device's default locale and
 * time zone, and the parts are joined with double spaces around the month name and before the
 * time.
 */
private fun convertLongToTime(context: Context, time: Long): String {
    val date = Date(time)


    val dayFormat = SimpleDateFormat("dd")
    val day = dayFormat.format(date)

    val monthFormat = SimpleDateFormat("MM")
    val text = monthFormat.format(date)
    // "MM" always yields "01" to "12", so toInt cannot fail here. For example, "03" becomes 3,
    // which picks month_3.
    var monthNumber = text.toInt()

    val yearFormat = SimpleDateFormat("yyyy")
    val year = yearFormat.format(date)

    val timeFormat = SimpleDateFormat("HH:mm")
    val timeText = timeFormat.format(date)

    return "$day  ${monthConvert(context,monthNumber)} $year  $timeText"

}

/**
 * The else branch returns an empty string for numbers outside 1 to 12. convertLongToTime never
 * passes such a number.
 */
private fun monthConvert(context: Context, month: Int): String {
    return when (month) {
        1 -> {
            context.resources.getString(R.string.month_1)
        }

        2 -> {
            context.resources.getString(R.string.month_2)
        }

        3 -> {
            context.resources.getString(R.string.month_3)
        }

        4 -> {
            context.resources.getString(R.string.month_4)
        }

        5 -> {
            context.resources.getString(R.string.month_5)
        }

        6 -> {
            context.resources.getString(R.string.month_6)
        }

        7 -> {
            context.resources.getString(R.string.month_7)
        }

        8 -> {
            context.resources.getString(R.string.month_8)
        }

        9 -> {
            context.resources.getString(R.string.month_9)
        }

        10 -> {
            context.resources.getString(R.string.month_10)
        }

        11 -> {
            context.resources.getString(R.string.month_11)
        }

        12 -> {
            context.resources.getString(R.string.month_12)
        }

        else -> {
            ""
        }
    }
}


/**
 * The count follows the size of items at call time, so it includes rows of every view type.
 */
override fun getItemCount(): Int {
    return items.size
}
}
