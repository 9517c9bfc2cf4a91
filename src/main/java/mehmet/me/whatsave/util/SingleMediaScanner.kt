package mehmet.me.whatsave.util

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/**
 * Has the media scanner scan one file, so a copy shows up in the gallery.
 */
class SingleMediaScanner(context: Context, file: File) {
    init {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
