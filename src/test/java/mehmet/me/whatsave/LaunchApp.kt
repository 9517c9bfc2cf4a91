package mehmet.me.whatsave

import android.app.Activity
import android.content.Intent
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric from the manifest's launcher intent and prints each screen it
 * reaches (not part of the test run): mvn -q test -Dtest=LaunchApp [-Dstorage=granted]
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also {
            println("Screen: ${type.simpleName}")
            idle(2000)
        }
    }

    @Test
    fun launch() {
        if (System.getProperty("storage") == "granted") grantStorage()
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val next = start(splash.nextStarted()!!)
        next.findViewById<TabLayout>(R.id.tabLayout)?.let { tabs ->
            println("Tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text.toString() })
        }
    }
}
