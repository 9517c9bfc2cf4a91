/*
 * Lists what AppRepository.loadPhoto returns in a vertical RecyclerView through a StatusAdapter,
 * and reloads it on every onResume and on swipe-to-refresh. The fragment owns photoList:
 * onViewCreated hands it to the adapter once, and after that syncAdapter only clears and refills
 * it, then calls notifyDataSetChanged. When getRefereApp builds an entry from stored preferences,
 * syncAdapter places that entry between photos at fixed intervals. An empty result hides the list
 * and shows a text and an image instead. The lifecycle order onCreate, onViewCreated, onResume
 * matters, because syncAdapter reads shared, repo and adapter, which those steps set.
 */
package mehmet.me.whatsave.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_photo.view.*
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.data.repository.AppRepository
import mehmet.me.whatsave.ui.adapter.StatusAdapter
import org.json.JSONObject

class PhotoFragment : Fragment() {

    private lateinit var repo: AppRepository
    private lateinit var shared: LocalPrefManager

    private lateinit var adapter: StatusAdapter
    /**
     * This is a val, so it is never reassigned; it is the list passed to the adapter, and
     * syncAdapter changes it in place.
     */
    private val photoList: ArrayList<ModelStatus> = ArrayList()

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    companion object {

        @JvmStatic
        fun newInstance() = PhotoFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        shared = LocalPrefManager(activity!!)
        repo = AppRepository()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().fragment_photo_rc_view.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)

        // The simple class name is passed to StatusAdapter as a label; SavedFragment passes a
        // different string here.
        adapter = StatusAdapter(activity!!, photoList, PhotoFragment::class.java.simpleName)

        requireView().fragment_photo_rc_view.adapter = adapter

        requireView().swipe_refresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.textColor)
        requireView().swipe_refresh.setOnRefreshListener {
            refresh()
        }
    }

    private fun refresh() {
        // Rebuilds the list, then stops the spinner after 500 ms.
        syncAdapter()
        Handler().postDelayed({
            // the view may already be gone when the delay ends
            view?.swipe_refresh?.isRefreshing = false
        }, 500)
    }

    override fun onResume() {
        super.onResume()

        syncAdapter()
    }


    /**
     * Returns null when the premium flag is true, when isRefereAdsShow is false, when
     * selectedRefereApp is empty, or when that JSON is malformed or lacks appDesc, appImageURL or
     * appPackageID, because getString throws and the catch returns null. Otherwise it returns a
     * ModelStatus of type TYPE_REFERE_ADS that carries those three values, with empty, false or 0L
     * in the other fields.
     */
    private fun getRefereApp(): ModelStatus? {

        // kullanici premium mu? varsa refereApp gostermeye gerek yok

        if (shared.pull("SHARED_IS_PREMIUM_USER", false)) {

            return null

        } else {

            // refereApp nin gosterilmesi icin gerekli kontrol

            if (shared.pull("isRefereAdsShow", true)) {

                val selectedRefereApp = shared.pull("selectedRefereApp", "")

                if (selectedRefereApp != "") {

                    try {

                        val json = JSONObject(selectedRefereApp)

                        val appDesc = json.getString("appDesc")
                        val appImageURL = json.getString("appImageURL")
                        val appPackageID = json.getString("appPackageID")

                        // refereApp
                        return ModelStatus("", false, "", 0L, false, "TYPE_REFERE_ADS", appDesc, appImageURL, appPackageID)

                    } catch (e: java.lang.Exception) {
                        return null
                    }

                }
            }

        }

        return null
    }


    private fun syncAdapter() {

        // Clearing first keeps repeated onResume and refresh calls from appending the photos
        // twice.
        photoList.clear()

        val tmpList = repo.loadPhoto()

        val refereApp = getRefereApp()

        if (refereApp != null) {

            // With 20 photos the list gets 22 items: photos 0 to 8, the entry, photos 9 to 17, the
            // entry, then photos 18 and 19. With 9 or fewer photos no entry is added. The same
            // ModelStatus object fills every slot.
            tmpList.forEachIndexed { index, modelStatus ->

                if (index % 9 == 0 && index != 0) { // her n - 1 foto da bir, ve ilk 0. index olmamasi icin
                    photoList.add(refereApp)
                }

                photoList.add(modelStatus)
            }

        } else {

            photoList.addAll(tmpList)

        }

        adapter.notifyDataSetChanged()

        // Entries are inserted only between photos, so the size is zero exactly when loadPhoto
        // returned nothing.
        if (photoList.size == 0) {
            emptyLayout(true)
        } else {
            emptyLayout(false)
        }

    }

    /**
     * When status is true, this hides the RecyclerView and shows img_empty and tv_empty with the
     * empty_area text; when false, it does the reverse. It uses requireView, so it throws if the
     * fragment has no view.
     */
    private fun emptyLayout(status: Boolean) {

        if (status) {
            requireView().tv_empty.visibility = View.VISIBLE
            requireView().tv_empty.text = resources.getString(R.string.empty_area)

            requireView().img_empty.visibility = View.VISIBLE
            requireView().fragment_photo_rc_view.visibility = View.GONE

        } else {
            requireView().tv_empty.visibility = View.GONE
            requireView().img_empty.visibility = View.GONE
            requireView().fragment_photo_rc_view.visibility = View.VISIBLE
        }

    }
}
