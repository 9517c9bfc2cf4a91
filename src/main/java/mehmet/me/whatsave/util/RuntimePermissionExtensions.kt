/*
 * Extension functions on AppCompatActivity that wrap ActivityCompat's runtime permission check,
 * rationale and request calls.
 */
package mehmet.me.whatsave.util

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

fun AppCompatActivity.isPermissionGranted(permission: String): Boolean {
  val result = ActivityCompat.checkSelfPermission(this, permission)
  return result == PackageManager.PERMISSION_GRANTED
}

fun AppCompatActivity.shouldShowPermissionRationale(permission: String): Boolean {
  return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
}

/**
 * The outcome arrives in the activity's onRequestPermissionsResult with requestId, and
 * batchRequestPermissions below makes the same call.
 */
fun AppCompatActivity.requestPermission(permission: Array<String>, requestId: Int) {
  ActivityCompat.requestPermissions(
      this, permission,
      requestId)
}

fun AppCompatActivity.batchRequestPermissions(permission: Array<String>, requestId: Int) {
  ActivityCompat.requestPermissions(this, permission, requestId)
}
