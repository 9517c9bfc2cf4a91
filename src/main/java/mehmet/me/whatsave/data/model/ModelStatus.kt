/*
 * Parcelable record of one status file, with its path, date, type and read and download flags. The
 * refere fields default to empty strings.
 */
package mehmet.me.whatsave.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ModelStatus(
    var name: String,
    var isDownload: Boolean,
    var path: String,
    var date: Long,
    var isRead:Boolean,
    var type: String,
    //refere app
    var refereAppName: String = "",
    var refereAppLogo: String = "",
    var refereAppPackage: String = ""

) : Parcelable
