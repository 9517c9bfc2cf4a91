/*
 * Chooses which referral app entry to store under "selectedRefereApp", using the six JSON strings
 * saved in LocalPrefManager by RemoteConfigHelper. setList reads the show flag and the three
 * entries for the device language, then runs the choice on an AsyncTask background thread through
 * AppListScan. There, each entry's "appPackageID" is checked with getAppIdDownloaded in the order
 * 1, 2, 3. The first entry whose package is not installed is pushed, and an empty later slot or
 * all three being installed removes the key. Because the write happens on the background task,
 * reading "selectedRefereApp" right after setList returns may still give the old value.
 */
package mehmet.me.whatsave.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import mehmet.me.whatsave.data.local.LocalPrefManager
import org.json.JSONObject
import java.util.Locale

class RefereAppListHelper {
    companion object {

        fun setList(context: Context, shared:LocalPrefManager) {
            // Defaults to true, so the referral choice runs until a false value has been stored
            // under this key.
            val isRefereAdsShow = shared.pull("isRefereAdsShow", true)
            if (!isRefereAdsShow) {
                shared.remove("selectedRefereApp")
                return
            }
            // Each slot holds a JSON object string with an "appPackageID" field, and an empty
            // string marks an unused slot.
            val app1TR = shared.pull("app1TR", "")
            val app2TR = shared.pull("app2TR", "")
            val app3TR = shared.pull("app3TR", "")
            val app1EN = shared.pull("app1EN", "")
            val app2EN = shared.pull("app2EN", "")
            val app3EN = shared.pull("app3EN", "")

            // pick the first referral app that is not installed yet
            val currentLanguage = Locale.getDefault()
            // Turkish devices use the TR slots and every other language uses the EN slots, and
            // both branches run the same cascade.
            if (currentLanguage.language == "tr") {
                AppListScan({
                    // If slot 1 is empty nothing is pushed or removed, so any earlier
                    // "selectedRefereApp" stays as it was.
                    if (app1TR != "") {
                        // JSONObject and getString throw JSONException on malformed text or a
                        // missing "appPackageID", and nothing here catches it, so it propagates
                        // out of doInBackground.
                        val js = JSONObject(app1TR)
                        val app1PackageID = js.getString("appPackageID")
                        if (!getAppIdDownloaded(app1PackageID, context)) {
                            shared.push("selectedRefereApp", app1TR)
                        } else {
                            if (app2TR != "") {
                                val js2 = JSONObject(app2TR)
                                val app2PackageID = js2.getString("appPackageID")
                                if (!getAppIdDownloaded(app2PackageID, context)) {
                                    shared.push("selectedRefereApp", app2TR)
                                } else {
                                    if (app3TR != "") {
                                        val js3 = JSONObject(app3TR)
                                        val app3PackageID = js3.getString("appPackageID")
                                        if (!getAppIdDownloaded(app3PackageID, context)) {
                                            shared.push("selectedRefereApp", app3TR)
                                        } else {
                                            // All three packages are installed, so no referral app
                                            // is offered.
                                            shared.remove("selectedRefereApp")
                                        }
                                    } else {
                                        shared.remove("selectedRefereApp")
                                    }
                                }
                            } else {
                                shared.remove("selectedRefereApp")
                            }
                        }
                    }
                }).execute()
            } else {
                AppListScan({
                    // Same rule as the TR branch: an empty first slot leaves the stored selection
                    // untouched.
                    if (app1EN != "") {
                        val js = JSONObject(app1EN)
                        val app1PackageID = js.getString("appPackageID")
                        if (!getAppIdDownloaded(app1PackageID, context)) {
                            shared.push("selectedRefereApp", app1EN)
                        } else {
                            if (app2EN != "") {
                                val js2 = JSONObject(app2EN)
                                val app2PackageID = js2.getString("appPackageID")
                                if (!getAppIdDownloaded(app2PackageID, context)) {
                                    shared.push("selectedRefereApp", app2EN)
                                } else {
                                    if (app3EN != "") {
                                        val js3 = JSONObject(app3EN)
                                        val app3PackageID = js3.getString("appPackageID")
                                        if (!getAppIdDownloaded(app3PackageID, context)) {
                                            shared.push("selectedRefereApp", app3EN)
                                        } else {
                                            shared.remove("selectedRefereApp")
                                        }
                                    } else {
                                        shared.remove("selectedRefereApp")
                                    }
                                }
                            } else {
                                shared.remove("selectedRefereApp")
                            }
                        }
                    }
                }).execute()
            }
        }

        /**
         * The result is true only when PackageManager resolves packageName, and
         * NameNotFoundException means it is not installed.
         */
        private fun getAppIdDownloaded(packageName: String, context: Context): Boolean {
            val pm = context.packageManager
            // The starting value never reaches the return, because the try and the catch both
            // overwrite it.
            var app_installed = true
            try {
                // The returned PackageInfo is not used, so only whether this lookup throws
                // matters.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                app_installed = true
            } catch (e: PackageManager.NameNotFoundException) {
                app_installed = false
            }
            return app_installed
        }

        /**
         * Runs the given lambda on AsyncTask's background thread and has no onPostExecute, so the
         * caller gets no signal when the choice is done.
         */
        class AppListScan(val doBack:()-> Unit):  AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void?): Void? {
               doBack()
                return null;
            }
        }

    }
}
