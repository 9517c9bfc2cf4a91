/*
 * Shows saved video statuses in a RecyclerView with pull-to-refresh and an empty-state
 * placeholder. syncAdapter rebuilds the shared videoList from the repository and, for non-premium
 * users with a stored referral app, interleaves one referral entry into it before notifying the
 * adapter. The list is rebuilt on every resume and every refresh. onViewCreated must run before
 * syncAdapter, because syncAdapter uses the adapter it creates.
 */
package mehmet.me.whatsave.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_video.*
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.data.repository.AppRepository
import mehmet.me.whatsave.ui.adapter.StatusAdapter
import org.json.JSONObject

class VideoFragment : Fragment() {

    private lateinit var shared: LocalPrefManager
    private lateinit var repo: AppRepository
    private val videoList = arrayListOf<ModelStatus>()
    private lateinit var adapter: StatusAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is detached; in onCreate the fragment is attached.
        shared = LocalPrefManager(activity!!)
        repo = AppRepository()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragment_video_rc_view.layoutManager = LinearLayoutManager(context)
        // The adapter holds this same videoList instance, so syncAdapter changes it in place and
        // then calls notifyDataSetChanged instead of passing a new list.
        adapter = StatusAdapter(activity!!, videoList, VideoFragment::class.java.simpleName)
        fragment_video_rc_view.adapter = adapter
        swipe_refresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.textColor)
        swipe_refresh.setOnRefreshListener { refresh() }
    }
    /**
     * Reloads the list and hides the spinner after 500 ms, unless the view is gone by then.
     */
    private fun refresh() {
        syncAdapter()
        // Handler() binds to the calling thread's looper, which is the main thread here because
        // refresh runs from the swipe listener.
        Handler().postDelayed({
            swipe_refresh?.isRefreshing = false
        }, 500)
    }
    override fun onResume() {
        super.onResume()
        // Resume always follows onViewCreated, so the adapter is initialised by the time
        // syncAdapter runs here.
        syncAdapter()
    }
    /**
     * Returns null for premium users, when the referral flag is off, when no JSON is stored, or
     * when parsing fails, including a missing key, since getString throws. Otherwise it builds a
     * placeholder ModelStatus typed "TYPE_REFERE_ADS" with empty or zero values apart from the
     * three JSON fields.
     */
    private fun getRefereApp(): ModelStatus? {
        if (shared.pull("SHARED_IS_PREMIUM_USER", false)) return null
        if (shared.pull("isRefereAdsShow", true)) {
            val jsonString = shared.pull("selectedRefereApp", "")
            if (jsonString != "") {
                try {
                    val jsonObj = JSONObject(jsonString)
                    val appDesc = jsonObj.getString("appDesc")
                    val appImageURL = jsonObj.getString("appImageURL")
                    val appPackageID = jsonObj.getString("appPackageID")
                    return ModelStatus("", false, "", 0L, false, "TYPE_REFERE_ADS", appDesc, appImageURL, appPackageID)
                } catch (e: Exception) {
                    return null
                }
            }
        }
        return null
    }
    private fun syncAdapter() {
        // Clearing first keeps repeated resumes and refreshes from duplicating entries.
        videoList.clear()
        val videoItems = repo.loadVideo()
        val refereeApp = this.getRefereApp()
        if (refereeApp != null) {
            // insert the referral entry before every ninth item
            videoItems.forEachIndexed { idx, el ->
                if (idx % 9 == 0 && idx != 0) {
                    // Example: with 20 videos the referral goes before indexes 9 and 18, giving 9
                    // videos, referral, 9 videos, referral, 2 videos, or 22 rows. Fewer than 10
                    // videos get no referral.
                    videoList.add(refereeApp)
                }
                videoList.add(el)
            }
        } else {
            videoList.addAll(videoItems)
        }
        adapter.notifyDataSetChanged()
        // The size check uses the merged list, but a referral is only added when there are 10 or
        // more videos, so an empty repository still shows the placeholder.
        if (this.videoList.size == 0) {
            emptyLayout(true)
        } else {
            emptyLayout(false)
        }
    }

    private fun emptyLayout(status: Boolean) {
        if (status) {
            tv_empty.visibility = View.VISIBLE
            tv_empty.text = resources.getString(R.string.empty_area)
            img_empty.visibility = View.VISIBLE
            fragment_video_rc_view.visibility = View.GONE
        } else {
            tv_empty.visibility = View.GONE
            img_empty.visibility = View.GONE
            fragment_video_rc_view.visibility = View.VISIBLE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
                VideoFragment()
    }
}
