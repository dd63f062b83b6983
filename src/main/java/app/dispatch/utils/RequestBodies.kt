/*
 * Extensions that build OkHttp request bodies, turning strings into plain-text bodies and files
 * into multipart form parts.
 */
package app.dispatch.utils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object RequestBodies {
    fun String.toTextBody() = RequestBody.create(MediaType.parse("text/plain"), this)

    fun File.toFormPart(name: String = "file"): MultipartBody.Part {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), this)
        // The form field is name, and the part's filename is the file's own name.
        return MultipartBody.Part.createFormData(name, this.name, body)
    }
}
