/*
 * Keeps the user on this screen until the app holds the external-storage write permission, then
 * opens MainActivity and finishes. At launch, and on each tap of the accept button,
 * permissionRequest checks the permission: if it is held, it logs an analytics event and moves on;
 * otherwise it shows the system prompt or a settings dialog. The system's answer arrives in
 * onRequestPermissionsResult, which either moves on or logs the denial, reveals the explanation
 * views and may show the dialog. Coming back from the settings screen is handled in
 * onActivityResult, matched by its own request code, which checks the permission again. The UI
 * language is applied in attachBaseContext, before any resource is read.
 */
package mehmet.me.whatsave.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import kotlinx.android.synthetic.main.activity_permission.*
import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.util.LocaleHelper
import mehmet.me.whatsave.util.isPermissionGranted
import mehmet.me.whatsave.util.requestPermission
import mehmet.me.whatsave.util.setLightStatusBar

class PermissionActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before permissionRequest runs, which may read it right away.
     */
    private lateinit var  mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Request code for the runtime prompt; onRequestPermissionsResult acts only on this value, so
     * it must differ from the settings code below.
     */
    private val WRITE_STORAGE_PERMISSION_CODE = 1
    /**
     * Request code for the return from the settings screen, matched in onActivityResult.
     */
    private val WRITE_STORAGE_PERMISSION_CODE_SETTING = 2

    /**
     * This runs before onCreate, so every resource loaded later uses the chosen locale. The stored
     * "appLanguage" value wins; without one the device language is used, e.g. "tr" on a device set
     * to Turkish.
     */
    override fun attachBaseContext(newBase: Context) {
        val localPrefManager = LocalPrefManager(newBase)
        val defaultLang: String = Locale.getDefault().language
        val lang: String = localPrefManager.pull("appLanguage", defaultLang)
        super.attachBaseContext(LocaleHelper.onAttach(newBase, lang))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_permission)
        //set status bar light
        this.setLightStatusBar()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Runtime permission prompts exist only from API 23; below that the permission is granted
        // at install, so the main screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionRequest()
        } else {
            navigationActivity(MainActivity())
        }
        // Lets the user retry after a denial. Below API 23 the activity has already finished at
        // launch, so a tap there does nothing.
        activity_permission_btn_accept.setOnClickListener{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionRequest()
            }
        }
    }

    /**
     * Only the runtime class of the passed instance is used to build the intent. finish() removes
     * this screen, so pressing back from the next screen does not return here.
     */
    private fun navigationActivity(activity: Activity) {
        val intent = Intent(this, activity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Shared by onCreate and the accept button, so a retry follows the same path as the first
     * launch.
     */
    private fun permissionRequest(){
        val hasWritePermission: Boolean = this.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (hasWritePermission) {
            //Analytics
            val localLang = Locale.getDefault().language
            val bundle = Bundle()
            bundle.putString("localLang", localLang)
            mFirebaseAnalytics.logEvent("PERMISSION_YES", bundle)
            navigationActivity(MainActivity())
        } else {
            // check if should show justification for the request
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Explain to the user why we need to write the permission.
                dialogSetting(this)
            } else {
                // No explanation needed, we can request the permission.
                this.requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),WRITE_STORAGE_PERMISSION_CODE)
            }
        }
    }

    /**
     * grantResults lines up with the one permission requested, so index 0 is its result. The array
     * is empty when the request is interrupted, and that case falls to the denial branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == WRITE_STORAGE_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted, yay!
                navigationActivity(MainActivity())
            } else {
                //Analytics
                val localLang = Locale.getDefault().language
                val bundle = Bundle()
                bundle.putString("localLang", localLang)
                mFirebaseAnalytics.logEvent("PERMISSION_NO", bundle)
                // Reveals the retry button, image and texts so the user can see why the permission
                // is needed and ask again.
                activity_permission_btn_accept.visibility = View.VISIBLE
                imageView4.visibility = View.VISIBLE
                textView7.visibility = View.VISIBLE
                textView8.visibility = View.VISIBLE
                // No rationale after a denial means "don't ask again", so only the settings can
                // grant it now.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    dialogSetting(this)
            }
        }
    }

    /**
     * Opens the system app-details page for this package; the action string is the value of
     * Settings.ACTION_APPLICATION_DETAILS_SETTINGS. It is started for a result so that the return
     * reaches onActivityResult.
     */
    private fun gotoAppSettingForPermission() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, WRITE_STORAGE_PERMISSION_CODE_SETTING)
    }


    /**
     * The result code is ignored; only the current permission state decides. If it is still
     * missing, the screen stays as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            WRITE_STORAGE_PERMISSION_CODE_SETTING -> {
                val hasWritePermission: Boolean = this.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (hasWritePermission) {
                    navigationActivity(MainActivity())
                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so back and outside taps do nothing. Its button is the only
     * way to close it, and that button opens the settings screen.
     */
    fun dialogSetting(context: Context){
        val dialog = Dialog(context,  R.style.AppCompatAlertDialogStyle)
        dialog.setContentView(R.layout.layout_dialog_message)
        dialog.setCancelable(false)
        // A transparent window background lets the dialog layout's own shape show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val layout_dialog_title = dialog.findViewById<TextView>(R.id.layout_dialog_title)
        val layout_dialog_desc = dialog.findViewById<TextView>(R.id.layout_dialog_desc)
        val btn = dialog.findViewById<Button>(R.id.layout_dialog_message_btn)
        val img = dialog.findViewById<ImageView>(R.id.layout_dialog_img)
        layout_dialog_title.text = resources.getString(R.string.permission_second_warning)
        layout_dialog_desc.text = resources.getString(R.string.permission_second_dialog_message)
        btn.text = resources.getString(R.string.permission_second_setting)
        img.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_settings))
        btn.setOnClickListener {
            gotoAppSettingForPermission()
            dialog.dismiss()
        }
        // Centers the dialog and sizes it to its content. The attributes must be assigned back to
        // the window to take effect.
        val window = dialog.window
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wlp
        dialog.show()
    }
}
