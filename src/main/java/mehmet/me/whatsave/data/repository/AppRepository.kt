/*
 * Collects status images and videos from the .Statuses folders of WhatsApp and WhatsApp Business
 * on external storage, and the files already copied into the Whatsave folder, as lists of
 * ModelStatus. loadPhoto and loadVideo each call loadMedia once per app folder and join the two
 * results. loadSaved lists the Whatsave folder itself. Every entry carries a flag from
 * existValidate that is true when Whatsave has no file of the same name. All file access runs
 * synchronously on the calling thread, and the Whatsave folder is created when it is missing.
 */
package mehmet.me.whatsave.data.repository

import android.os.Environment
import java.io.File
import java.util.Arrays
import mehmet.me.whatsave.data.model.ModelStatus

class AppRepository {

    /**
     * Business results are appended before WhatsApp ones, so the list is newest-first within each
     * app but not across both. A missing folder for either app adds nothing.
     */
    fun loadPhoto(): ArrayList<ModelStatus> {
        val statuses: ArrayList<ModelStatus> = ArrayList()
        val whatsappPath =
            Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/.Statuses"
        val whatsappFolder: File = File(whatsappPath)
        val businessPath =
            Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp Business/Media/.Statuses"
        val businessFolder: File = File(businessPath)
        val statusWhatsapp: ArrayList<ModelStatus> = loadMedia("Photo", whatsappFolder, "WhatsApp")
        val statusWhatsappBusiness: ArrayList<ModelStatus> =
            loadMedia("Photo", businessFolder, "WhatsApp Business")
        if (statusWhatsappBusiness.size != 0) {
            statuses.addAll(statusWhatsappBusiness)
        }
        if (statusWhatsapp.size != 0) {
            statuses.addAll(statusWhatsapp)
        }
        return statuses
    }

    /**
     * Uses the same folders and order as loadPhoto, but asks loadMedia for "Video", which keeps
     * only mp4 files.
     */
    fun loadVideo(): ArrayList<ModelStatus> {
        val statuses: ArrayList<ModelStatus> = ArrayList()
        val whatsappPath =
            Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/.Statuses"
        val whatsappFolder: File = File(whatsappPath)
        val businessPath =
            Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp Business/Media/.Statuses"
        val businessFolder: File = File(businessPath)
        val statusWhatsappBusiness: ArrayList<ModelStatus> =
            loadMedia("Video", businessFolder, "WhatsApp Business")
        val statusWhatsapp: ArrayList<ModelStatus> = loadMedia("Video", whatsappFolder, "WhatsApp")
        if (statusWhatsappBusiness.size != 0) {
            statuses.addAll(statusWhatsappBusiness)
        }
        if (statusWhatsapp.size != 0) {
            statuses.addAll(statusWhatsapp)
        }
        return statuses
    }

    /**
     * typeName selects the filter. Exactly "Photo" keeps jpg, jpeg and png files, and any other
     * value keeps mp4 files. The value is also copied into each entry as its type. Extension
     * checks are case-sensitive, so a file named IMG.JPG is skipped.
     */
    private fun loadMedia(
        typeName: String,
        file: File,
        apps: String
    ): ArrayList<ModelStatus> {

        //In this methods which List of media in array list
        val statuses: ArrayList<ModelStatus> = ArrayList()
        // A missing folder, or one that cannot be listed, yields an empty list.
        if (file.exists()) {
            val files = file.listFiles() ?: return statuses
            // Sorts newest first by lastModified. For example, times 100, 300 and 200 come out as
            // 300, 200, 100. Equal times compare as 0, and because Arrays.sort on objects is
            // stable they keep the order listFiles gave.
            Arrays.sort(files, Comparator { lhs, rhs ->
                when {
                    lhs.lastModified() > rhs.lastModified() -> -1
                    lhs.lastModified() < rhs.lastModified() -> +1
                    else -> 0
                }
            })

            for (i in files.indices) {
                val statusFile = files[i]
                if (typeName == "Photo") {
                    if ((statusFile.extension == "jpg") || (statusFile.extension == "jpeg") || statusFile.extension == "png") {
                        // The second argument is true when Whatsave holds no file of this name.
                        // The check compares names only, not content.
                        var holder = ModelStatus(
                            statusFile.getName(),
                            existValidate(statusFile.getName()),
                            statusFile.getPath(),
                            statusFile.lastModified(),
                            false,
                            typeName
                        )
                        statuses.add(holder)
                    }
                } else {
                    if (statusFile.extension == "mp4") {
                        var holder = ModelStatus(
                            statusFile.getName(),
                            existValidate(statusFile.getName()),
                            statusFile.getPath(),
                            statusFile.lastModified(),
                            false,
                            typeName
                        )
                        statuses.add(holder)
                    }
                }
            }
        }
        return statuses
    }

    /**
     * Rebuilds the Whatsave path on every call and creates the folder with mkdir, whose result is
     * ignored. mkdir creates only the last level of the path. Returns true when
     * Whatsave/documentName does not exist.
     */
    private fun existValidate(documentName: String): Boolean {

        //We have to check, on which status he have already saved
        val path = Environment.getExternalStorageDirectory().absolutePath + "/Whatsave"
        val file: File = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
        val checkFileExist: File = File("$path/$documentName")


        return !checkFileExist.exists()
    }

    fun loadSaved(): ArrayList<ModelStatus> {
        //We have to create new list for downloaded media

        val statuses: ArrayList<ModelStatus> = ArrayList()

        val pathSaved = Environment.getExternalStorageDirectory().absolutePath + "/Whatsave"
        val fileSaved: File = File(pathSaved)

        // A freshly created folder is empty, so this branch returns an empty list without listing
        // it. A null from listFiles, as for an unreadable folder, also gives an empty list.
        if (!fileSaved.exists()) {
            fileSaved.mkdir()
        } else {
            val files = fileSaved.listFiles() ?: return statuses
            Arrays.sort(files, Comparator { lhs, rhs ->
                when {
                    lhs.lastModified() > rhs.lastModified() -> -1
                    lhs.lastModified() < rhs.lastModified() -> +1
                    else -> 0
                }
            })

            for (i in files.indices) {
                val statusFile = files[i]
                // The type comes from the extension here, not from a parameter. mp4 becomes
                // "Video", jpg, jpeg and png become "Photo", and anything else is skipped.
                if(statusFile.extension=="mp4"){
                    // These files are listed from Whatsave itself, so existValidate normally
                    // yields false for them unless a file is removed between the listing and the
                    // check.
                    var holder = ModelStatus(
                        statusFile.getName(),
                        existValidate(statusFile.getName()),
                        statusFile.getAbsolutePath(),
                        statusFile.lastModified(),
                        false,"Video"
                    )
                    statuses.add(holder)
                }else{
                    if ((statusFile.extension == "jpg") || (statusFile.extension == "jpeg") || statusFile.extension == "png") {
                        var holder = ModelStatus(
                            statusFile.getName(),
                            existValidate(statusFile.getName()),
                            statusFile.getPath(),
                            statusFile.lastModified(),
                            false,"Photo"
                        )
                        statuses.add(holder)
                    }
                }



            }
        }
        return statuses
    }
}
