/*
 * Shows the language choices in a RecyclerView, each row with a flag image loaded by Glide and a
 * name. Tapping a row passes that row's language to LocaleHelper.onAttach with the adapter's
 * context, then restarts the app at SplashActivity as the root of a fresh task. The adapter only
 * reads items and never changes them.
 */
package mehmet.me.whatsave.ui.adapter

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Locale

import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.model.ModelLanguage
import mehmet.me.whatsave.ui.activity.SplashActivity
import mehmet.me.whatsave.util.LocaleHelper

class AdapterLanguage(var context: Context, var items:List<ModelLanguage>):RecyclerView.Adapter<AdapterLanguage.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the row get the parent's layout params while
        // RecyclerView attaches the view itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(items[position].image).into(holder.imgFlag)
        holder.tvName.text = items[position].name
        holder.rootView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                LocaleHelper.onAttach(context,items[position].language)
                val intent = Intent(context,SplashActivity::class.java)
                // CLEAR_TASK only works together with NEW_TASK; the pair finishes the existing
                // activities so every screen rebuilds under the new locale.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

        })
    }

    private  fun setLocale(lang:String) {
        var myLocale = Locale(lang)
        val res = context.resources
        val dm = res.displayMetrics
        var conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
        val refresh = Intent(context, SplashActivity::class.java)
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(refresh)

    }


    override fun getItemCount(): Int {
        return items.size

    }
    /**
     * Looks up the three views once per inflated row so binding reuses them; item_language must
     * define all three ids.
     */
    class  ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        var tvName: TextView = view.findViewById(R.id.tv_name)
        var imgFlag: ImageView = view.findViewById(R.id.img_flag)
        var rootView: RelativeLayout = view.findViewById(R.id.rootView)

    }
}
