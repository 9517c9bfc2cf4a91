package mehmet.me.whatsave

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.concurrent.TimeUnit
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Helpers the screen tests share: the storage folders, the preferences and the main looper. */
val app get() = RuntimeEnvironment.getApplication()
val prefs get() = LocalPrefManager(app)
val storage: File get() = Environment.getExternalStorageDirectory()
val whatsappStatuses get() = File(storage, "WhatsApp/Media/.Statuses")
val businessStatuses get() = File(storage, "WhatsApp Business/Media/.Statuses")
val whatsave get() = File(storage, "Whatsave")

fun grantStorage() = shadowOf(app).grantPermissions(
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/** Writes a small file and sets its modification time (seconds, kept distinct by the callers). */
fun mediaFile(dir: File, name: String, modified: Long = 1_000_000L): File {
    dir.mkdirs()
    return File(dir, name).apply { writeText(name); setLastModified(modified * 1000) }
}

fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

fun startMain(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

/** Lays the list out tall enough for every row and returns the row views in adapter order. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 20000)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

fun drawableId(view: ImageView) = shadowOf(view.drawable).createdFromResId

fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

/** Clicks the first view in the activity's tree that shows this text. */
fun Activity.clickText(text: String) {
    fun find(view: View): View? = when {
        view is android.widget.TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    find(window.decorView)!!.performClick()
}

fun adLogs(kind: String) = org.robolectric.shadows.ShadowLog.getLogsForTag("Ads").filter { it.msg.startsWith(kind) }

/** Leaves no store app: only a browser handles this package's web listing. */
fun storeOnlyOnTheWeb(packageId: String): Uri {
    val web = Uri.parse("https://play.google.com/store/apps/details?id=$packageId")
    shadowOf(app).checkActivities(true)
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web), ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
    })
    return web
}
