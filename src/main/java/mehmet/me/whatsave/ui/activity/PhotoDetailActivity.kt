/*
 * Shows one status image full screen and lets the user save, share, repost or delete it. The
 * caller passes a "className" string and a parcelable ModelStatus; onCreate reads both, loads the
 * image with Glide and hides the save button and repost/save area when className is "kayit". The
 * handlers take a View, so they are bound from the layout, and all of them read status set in
 * onCreate; all but repost also use shared and mFirebaseAnalytics. Saving copies the file into a
 * "Whatsave" folder under external storage, which repost and the "kayit" branch of delete then
 * find again by status.name.
 */
package mehmet.me.whatsave.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.util.Locale

import mehmet.me.whatsave.R
import mehmet.me.whatsave.data.local.LocalPrefManager
import mehmet.me.whatsave.data.model.ModelStatus
import mehmet.me.whatsave.util.AdsHelper
import mehmet.me.whatsave.util.LocaleHelper
import mehmet.me.whatsave.util.SingleMediaScanner

class PhotoDetailActivity : AppCompatActivity() {

    /**
     * "kayit" selects saved-items mode: save controls are hidden and delete targets the Whatsave
     * folder. Any other value treats status as a file still in a WhatsApp status folder.
     */
    lateinit var className: String //Sınıf ismi 2 classa kadar tek bir activit kullanılacağı için
    //kullanılıyor
    lateinit var myFolder: File
    /**
     * status.name builds the paths in the WhatsApp, WhatsApp Business and Whatsave folders, while
     * status.path is the source file for display, copy and share.
     */
    lateinit var status: ModelStatus
    private lateinit var shared: LocalPrefManager
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics //Firebase


    /**
     * Runs before onCreate, so shared is not set yet and a separate LocalPrefManager is built from
     * newBase. If "appLanguage" is not stored, the device language is used.
     */
    override fun attachBaseContext(newBase: Context) { //Context ilk oluşturulduğunda dil ayarı
        val manager = LocalPrefManager(newBase)
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                manager.pull("appLanguage", Locale.getDefault().language)
            )
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_photo_detail)

        // Every event in this class sends the current device language as "localLang".
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this) //Firebase defaulk instance kullanılıyor

        val locale = Locale.getDefault().language //Hangi dilde olduğu alınıyor
        val params = Bundle() //Auto parametre post
        params.putString("localLang", locale) //Localeile dil paremetre bazlı ekleniyor
        mFirebaseAnalytics.logEvent("OPEN_PHOTO_DETAIL_PAGE", params) //Log event post edilyoro

        shared = LocalPrefManager(this)

        val bannerArea: LinearLayout = findViewById(R.id.linear_ads_area) //LinearLayout bagleniyor
        AdsHelper.facebookBannerAdsLoad(bannerArea, shared, this, this) // Respons Banner alanına reklam yükleniyor
        AdsHelper.facebookInterstitialAdsLoadWithCounter(3, shared, this)
        // Both extras are required: the !! operators throw if either is missing, before any view
        // is set up.
        if (intent != null) { //activity ve clastan gelen verileri yakalıyoruz
            className = intent.getStringExtra("className")!!
            status = intent.getParcelableExtra<ModelStatus>("status")!!


            Glide.with(this).load(status.path).into(findViewById<PhotoView>(R.id.img_detail))

        }

// Eğer activite "kayıt" parametresi şeklinde geldiyse, kaydet butonu ve iletme alanı kalıyor şeklinde geldiyse,
            //kaydedilenler classından geldiyse gönder alanı kalkacak
        if (className == "kayit") {
            val linearLayoutRepostOrSave = findViewById<LinearLayout>(R.id.linear_repost_or_save)
            linearLayoutRepostOrSave.visibility = View.GONE

            val btnSave = findViewById<ImageButton>(R.id.photo_detail_menu_detail_save)
            btnSave.visibility = View.GONE
        } else {
            val linearLayoutRepostOrSave = findViewById<LinearLayout>(R.id.linear_repost_or_save)
            linearLayoutRepostOrSave.visibility = View.VISIBLE

            val btnSave = findViewById<ImageButton>(R.id.photo_detail_menu_detail_save)
            btnSave.visibility = View.VISIBLE
        }

        //App da kaydedilenlerin konumu
        myFolder = File(Environment.getExternalStorageDirectory().absolutePath + "/Whatsave")
        // mkdir creates only the last folder and its result is ignored; if it fails, saved() later
        // reaches its catch block and shows the failure toast.
        if (!myFolder.exists())
            myFolder.mkdir()

        // The on-screen back button behaves like the system back action and closes this screen.
        findViewById<LinearLayout>(R.id.activity_photo_detail_btn_back).setOnClickListener {
            onBackPressed()
        }

    }

    //Kayıt yerinden statusları silen method
    fun delete(view: View) {

        val locale = Locale.getDefault().language
        val params = Bundle()
        params.putString("localLang", locale)
        mFirebaseAnalytics.logEvent("DELETE_PHOTO", params)

        AdsHelper.facebookInterstitialAdsLoad(shared, this, this)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.iwantdelete_warning))
        builder.setMessage(resources.getString(R.string.iwantdelete_message))
        builder.setCancelable(true)
        // The dialog is dismissed first, then the file is removed, and onBackPressed closes the
        // screen whether or not anything was deleted.
        builder.setPositiveButton(resources.getString(R.string.yes)) { dialog, id ->
            dialog.dismiss()

            try {
                // A status can come from either app, so both status folders are tried by name.
                // Missing files are skipped, and the toast is shown even if delete() returns
                // false.
                if (className != "kayit") { //Eğer kayıtlar sınıfından değilse delete işlemi için kullanıcı app dizinine farklı whatsapplarda yolı oluşturuluyor
                    val fileWhatsApp = File(Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/.Statuses/" + status.name)
                    val fileBusiness = File(Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp Business/Media/.Statuses/" + status.name)
                    if (fileWhatsApp.exists())
                        fileWhatsApp.delete()
                    if (fileBusiness.exists())
                        fileBusiness.delete()
                    Toast.makeText(this, resources.getString(R.string.delete_message), Toast.LENGTH_SHORT).show() //Silinme toast
                } else {
                    // In "kayit" mode only the copy made by saved() is removed; the original
                    // status file is left alone.
                    val file = File(Environment.getExternalStorageDirectory().absolutePath + "/Whatsave/" + status.name)
                    if (file.exists())
                        file.delete()
                    Toast.makeText(this, resources.getString(R.string.delete_message), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Errors are only printed; the screen still closes afterwards.
                e.printStackTrace()
            }

            onBackPressed()
        }
        builder.setNegativeButton(resources.getString(R.string.cancel)) { dialog, id ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    //Kaydedilmiş statusları sosyal medyada paylaşmak için app dizinindeki dosyayı intent'e mediaStreamuri olarak modelliyoruz
    fun repost(view: View) {
        // The path is rebuilt from the Whatsave folder instead of status.path, so only a saved
        // copy can be reposted. getUriForFile throws IllegalArgumentException if that file lies
        // outside the paths set up for this authority.
        val file = File(Environment.getExternalStorageDirectory().absolutePath + "/Whatsave/" + status.name)
        val fileUri = FileProvider.getUriForFile(applicationContext, "status.saver.story.downloader.whatsave.fileprovider", file)

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The share is limited to the WhatsApp package, so the chooser has no other targets.
        shareIntent.setPackage("com.whatsapp")
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        shareIntent.type = "image/*"
        // The read grant lets the receiving app open the content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share)))
        } catch (e: ActivityNotFoundException) {
            // Reached when no app can handle the intent; the user gets no message.
            Log.d("HATA", "WHATSAPP YÜKLÜ DEĞİL")
        }


    }

    //Whatsapptan kaydetme işlemi için copy to metodu kullanılmıştır ve kaydedilen app dizinine copyToDir ediliyor sonrasında
    //SingleMediaScaner kullanılarak Media scan işlemi gerçekleştiriliyor
    fun saved(view: View) {

        val locale = Locale.getDefault().language //Log event
        val params = Bundle()
        params.putString("localLang", locale)
        mFirebaseAnalytics.logEvent("SAVE_PHOTO", params)

        AdsHelper.facebookInterstitialAdsLoad(shared, this, this)

        try {
            // A file of the same name in myFolder counts as already saved. Kotlin's copyTo does
            // not overwrite by default and would throw in that case, so the check avoids it, and
            // the success toast is shown in both branches.
            if (!File(myFolder.absolutePath + "/" + status.name).exists()) {
                val file = File(status.path)
                val copyFile = File(myFolder.absolutePath + "/" + status.name)
                // Throws if status.path no longer exists, which leads to the save_failed toast.
                file.copyTo(copyFile)

                try {
                    // The media scan has its own try so that a scan error does not turn a finished
                    // copy into a failure toast.
                    SingleMediaScanner(this, copyFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                Toast.makeText(this,  resources.getString(R.string.saved_message), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, resources.getString(R.string.saved_message), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, resources.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
        }


    }

// Whatapptan çekilen statusu sosyal medyalara göndermek için FileProvider uri'si ile gönderiyoruz
    fun share(view: View) {

        val locale = Locale.getDefault().language
        val params = Bundle()
        params.putString("localLang", locale)
        mFirebaseAnalytics.logEvent("SHARE_PHOTO", params)

        AdsHelper.facebookInterstitialAdsLoad(shared, this, this)

        val file = File(status.path)
        val shareUri = FileProvider.getUriForFile(applicationContext, "status.saver.story.downloader.whatsave.fileprovider", file) //fileproviderInstance

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/*"
        sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
        // A missing handler is silently ignored here.
        try {
            startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share)))
        } catch (anfe: ActivityNotFoundException) {

        }


    }


}
