package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

object CameraUriHelper {
    /**
     * Makes a file for the photo and starts the camera to write it; the result comes back to the
     * activity's onActivityResult under requestCode.
     */
    fun createUri(activity: Activity, requestCode: Int): Uri {
        // mkdirs returns false when the folder already exists, which is fine here.
        val dir = File(activity.cacheDir, "camera").apply { mkdirs() }
        // The millisecond timestamp keeps names apart unless two shots start in the same
        // millisecond.
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        // The authority is the package name plus ".fileprovider" and must match the declared
        // provider.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, requestCode)
        // The camera writes here later, so the caller keeps this uri to read the photo.
        return uri
    }
}
