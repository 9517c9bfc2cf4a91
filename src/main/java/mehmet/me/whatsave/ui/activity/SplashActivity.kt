/*
 * Shows a splash screen in the saved app language, then after 750 ms opens the next screen and
 * finishes itself, so back never returns here. On API 23 and above, the next screen is
 * MainActivity when both storage permissions are granted, and PermissionActivity otherwise; below
 * API 23 it is always MainActivity. It also switches the status bar to white with dark icons on
 * API 23 and above.
 */
package mehmet.me.whatsave.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import kotlinx.android.synthetic.main.activity_splash.*
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.util.LocaleHelper
import mehmet.me.whatsave.util.isPermissionGranted

class SplashActivity : AppCompatActivity() {

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun attachBaseContext(base: Context?) {
        // Same locale wrapping as in SettingActivity: the stored "appLanguage" value, else the
        // device language; base!! throws on null.
        super.attachBaseContext(LocaleHelper.onAttach(base!!, LocalPrefManager(base).pull("appLanguage", Locale.getDefault().language)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_splash)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        imageView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_splash_back))
        setLightStatusBar(window.decorView, this)
        tv_version_number.text = "1.1.7"
        // Handler() binds to the looper of the thread that runs onCreate, so the check and the
        // navigation run on that thread after the delay.
        Handler().postDelayed({
            // Below API 23, permissions are granted at install time, so no check is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both permissions must be granted; if either one is missing, PermissionActivity
                // opens.
                if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && isPermissionGranted(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    navigationActivity(MainActivity())
                } else {
                    navigationActivity(PermissionActivity())
                }
            } else {
                navigationActivity(MainActivity())
            }
        }, 750)
    }

    // Only the class of the given instance is used to start the next screen
    private fun navigationActivity(toClass: Activity) {
        startActivity(Intent(this, toClass.javaClass))
        // Removes the splash from the back stack.
        finish()
    }

    private fun setLightStatusBar(view: View, activity: Activity) {
        // Existing flags are kept and the light flag is ORed in. Below API 23 nothing changes, not
        // even the bar colour.
        var flags = view.systemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            view.systemUiVisibility = flags
            activity.window.statusBarColor = Color.WHITE
        }
    }
}
