/*
 * Uploads images picked from the album or captured by the camera to an environment-specific
 * endpoint, then reports the outcome to a JS bridge callback as a JSON string. Both entry points
 * turn URIs into files, wrap them as multipart parts under the field "files", and hand them to
 * uploadFiles. uploadFiles checks the network and the part list, then calls the upload service
 * with the entity's token. Every path ends in sendSuccess or sendFailure, which serialize a
 * ResponseWrapper with code "0" or "1". When the handler is null, results are only logged.
 */
package vou.upload

import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.dispatch.utils.EnvironmentConfig
import app.dispatch.utils.NetworkUtils
import app.dispatch.utils.RequestBodies.toFormPart
import app.dispatch.utils.launch
import app.dispatch.utils.newFile
import com.belralor.dispatch.http.ResponseWrapper
import com.belralor.dispatch.module.vou.VouCameraEntity
import com.belralor.dispatch.module.vou.VouUpLoadFileResp
import com.google.gson.Gson
import events.PickResultEvent
import java.net.URLDecoder
import network.RetrofitClient
import okhttp3.MultipartBody
import wendu.dsbridge.CompletionHandler

object VouUploadFileUtil {

    // Upload endpoint for the current environment
    private fun buildUploadUrl(): String {
        // Only "prod" and "ver" are matched exactly; any other value, including an unset one, gets
        // the last URL.
        return when (EnvironmentConfig.getEnvironment()) {
            "prod" -> {
                "https://apiprod.vendor.example/itsm/f-itsm-c/SN_InterFace_Vendor/page/task/json/com.task.vendor_cn/uploadFiles"
            }

            "ver" -> {
                "https://apiuat.vendor.example/itsm/f-itsm-c/SN_InterFace_Vendor/page/task/json/com.task.vendor_cn/uploadFiles"
            }

            else -> {
                "https://apisit.vendor.example/itsm/f-itsm-c/SN_InterFace_Vendor/page/task/json/com.task.vendor_cn/uploadFiles"
            }
        }
    }

    fun openPhotoAlbum(
        activity: FragmentActivity,
        entity: VouCameraEntity,
        event: PickResultEvent,
        complete: CompletionHandler<String>?
    ) {
        activity.launch(
            onError = {
                sendFailure(complete, message = it.message, isTakePhoto = false)
            }
        ) {
            // Items whose URI fails to become a file are silently dropped; if all fail,
            // uploadFiles reports "no file" instead.
            val body =
                event.result.mapNotNull { it.uri.newFile(activity)?.let { file -> file.toFormPart("files") } }
            uploadFiles(activity, entity, body, complete, isTakePhoto = false)
        }
    }

    fun takePhoto(
        activity: FragmentActivity,
        entity: VouCameraEntity,
        imageUri: Uri?,
        complete: CompletionHandler<String>?
    ) {
        // This failure uses the default isTakePhoto = true, so it is logged with the camera label.
        imageUri ?: run {
            sendFailure(complete, "imageUri is null")
            return
        }
        activity.launch(
            onError = {
                sendFailure(complete, message = it.message)
            }
        ) {
            val newFile = imageUri.newFile(activity)
            // return@launch leaves only the coroutine block, so no upload starts after this
            // failure.
            newFile ?: run {
                sendFailure(complete, "newFile is null")
                return@launch
            }
            val body = listOf(newFile.toFormPart("files"))
            uploadFiles(activity, entity, body, complete)
        }
    }

    private fun uploadFiles(
        activity: FragmentActivity,
        entity: VouCameraEntity,
        files: List<MultipartBody.Part>,
        complete: CompletionHandler<String>?,
        isTakePhoto: Boolean = true
    ) {
        // These checks run before the request, so no network call is made while offline or with
        // zero parts.
        if (!NetworkUtils.isConnected(activity)) {
            sendFailure(complete, "没有网络", isTakePhoto)
            return
        }
        if (files.isEmpty()) {
            sendFailure(complete, "no file", isTakePhoto)
            return
        }
        activity.launch(
            onError = {
                it.printStackTrace()
                sendFailure(complete, it.message, isTakePhoto)
                Log.d(TAG, "uploadFiles error: ${it.message}")
            }
        ) {
            // A null tokenId is sent as an empty string rather than aborting the upload.
            val wrapper: ResponseWrapper<List<VouUpLoadFileResp>> =
                RetrofitClient.service().upload(buildUploadUrl(), entity.tokenId ?: "", files)
            Log.d(TAG, "uploadFiles success: $wrapper")
            // Only the exact string "200" counts as success; any other code passes the server's
            // msg, possibly null, to the caller.
            if (wrapper.code == "200") {
                sendSuccess(complete, wrapper.data, isTakePhoto)
            } else {
                sendFailure(complete, wrapper.msg, isTakePhoto)
            }
        }
    }

    private fun sendFailure(
        complete: CompletionHandler<String>?,
        message: String?,
        isTakePhoto: Boolean = true
    ) {
        val source = if (isTakePhoto) "拍照" else "相册"
        // The explicit cast gives Gson a typed null for data, so the failure JSON carries code
        // "1", no data and the message.
        val resultStr =
            Gson().toJson(ResponseWrapper("1", null as List<VouUpLoadFileResp>?, message))
        Log.d(TAG, "${source}上传图片失败: $resultStr")
        complete?.complete(resultStr)
    }

    private fun sendSuccess(
        complete: CompletionHandler<String>?,
        files: List<VouUpLoadFileResp>?,
        isTakePhoto: Boolean
    ) {
        val source = if (isTakePhoto) "拍照" else "相册"
        val json =
            Gson().toJson(ResponseWrapper("0", files, ""))
        Log.d(TAG, "${source}上传图片成功: $json")
        // Paths are URL-decoded only for the log; the JSON sent to the caller keeps them as
        // received.
        files?.forEach {
            val filePath = it.filePath
            Log.d(TAG, "    " + URLDecoder.decode(filePath, "UTF-8"))
        }
        complete?.complete(json)
    }

    private const val TAG = "VouUploadFileUtil"
}
