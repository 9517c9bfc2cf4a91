/*
 * Shows the items from AppRepository.loadSaved in a RecyclerView backed by savedList and a
 * StatusAdapter labelled "kayit". onResume and swipe-to-refresh both run syncAdapter, which
 * rebuilds savedList in place and tells the adapter to redraw. When getRefereApp builds an entry
 * from preferences, syncAdapter inserts it between saved items at fixed intervals. When nothing is
 * loaded, the list is swapped for an empty-state text and image. Preferences, the repository and
 * the adapter are set in onCreate and onViewCreated, and both of those must run before onResume.
 */
package mehmet.me.whatsave.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_saved.view.*
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.data.repository.AppRepository
import mehmet.me.whatsave.ui.adapter.StatusAdapter
import org.json.JSONObject

class SavedFragment : Fragment() {

    private lateinit var repo: AppRepository
    private lateinit var shared: LocalPrefManager

    private lateinit var adapter: StatusAdapter
    /**
     * This single instance is handed to the adapter in onViewCreated; syncAdapter only clears and
     * refills it.
     */
    private val savedList: ArrayList<ModelStatus> = ArrayList()

    companion object {

        @JvmStatic
        fun newInstance() = SavedFragment()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        shared = LocalPrefManager(activity!!)
        repo = AppRepository()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_saved, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().fragment_saved_rc_view.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)

        // "kayit" is the label that tells this adapter apart from the one in PhotoFragment, which
        // passes its class name.
        adapter = StatusAdapter(activity!!, savedList, "kayit")

        requireView().fragment_saved_rc_view.adapter = adapter

        requireView().swipe_refresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.textColor)
        requireView().swipe_refresh.setOnRefreshListener {
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()

        syncAdapter()
    }

    /**
     * Yields null for premium users, when isRefereAdsShow is false, when selectedRefereApp is
     * empty, or when its JSON fails to parse or lacks any of the three keys. Otherwise it wraps
     * appDesc, appImageURL and appPackageID in a ModelStatus of type TYPE_REFERE_ADS.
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

        // Cleared before loading, so each call shows only the current items and never appends
        // duplicates.
        savedList.clear()

        val tmpList = repo.loadSaved()

        val refereApp = getRefereApp()

        if (refereApp != null) {

            // An entry goes in before every index that is a nonzero multiple of 9. For example, 10
            // saved items become 11: items 0 to 8, the entry, then item 9. With 9 or fewer items
            // nothing is inserted.
            tmpList.forEachIndexed { index, modelStatus ->

                if (index % 9 == 0 && index != 0) { // her n - 1 foto da bir, ve ilk 0. index olmamasi icin
                    savedList.add(refereApp)
                }

                savedList.add(modelStatus)
            }

        } else {

            savedList.addAll(tmpList)

        }

        adapter.notifyDataSetChanged()

        // The inserted entries never appear without saved items, so the size is zero only when
        // loadSaved returned an empty list.
        if (savedList.size == 0) {
            emptyLayout(true)
        } else {
            emptyLayout(false)
        }

    }

    private fun refresh() {
        // Reloads the saved list, then clears the refresh spinner after 500 ms.
        syncAdapter()
        Handler().postDelayed({
            // the view may already be gone when the delay ends
            view?.swipe_refresh?.isRefreshing = false
        }, 500)
    }

    /**
     * When status is true, the empty_area text and img_empty replace the RecyclerView; when false,
     * the RecyclerView comes back. It needs a live view, because requireView throws otherwise.
     */
    private fun emptyLayout(status: Boolean) {

        if (status) {
            requireView().tv_empty.visibility = View.VISIBLE
            requireView().tv_empty.text = resources.getString(R.string.empty_area)

            requireView().img_empty.visibility = View.VISIBLE
            requireView().fragment_saved_rc_view.visibility = View.GONE

        } else {
            requireView().tv_empty.visibility = View.GONE
            requireView().img_empty.visibility = View.GONE
            requireView().fragment_saved_rc_view.visibility = View.VISIBLE
        }

    }
}
