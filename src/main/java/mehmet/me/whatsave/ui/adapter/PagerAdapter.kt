/*
 * Supplies a three-tab pager for photos, videos and saved items, with tab titles read from string
 * resources through the given context. getItem and getPageTitle map positions the same way, and
 * any position other than 0 or 1 falls to the saved tab; getCount limits positions to 0..2.
 */
package mehmet.me.whatsave.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import mehmet.me.whatsave.R
import mehmet.me.whatsave.ui.fragment.PhotoFragment
import mehmet.me.whatsave.ui.fragment.SavedFragment
import mehmet.me.whatsave.ui.fragment.VideoFragment

class PagerAdapter(fm: FragmentManager,private val context: Context) : FragmentPagerAdapter(fm) {


    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
     * call builds a new instance.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> PhotoFragment.newInstance()
            1 -> VideoFragment.newInstance()
            else -> {
                SavedFragment.newInstance()
            }
        }


    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position){
            0->{
                context.resources.getString(R.string.photo)
            }
            1->{
                context.resources.getString(R.string.video)
            }
            else->{
                context.resources.getString(R.string.saved)
            }
        }
    }


    override fun getCount(): Int {
        return 3
    }



}
