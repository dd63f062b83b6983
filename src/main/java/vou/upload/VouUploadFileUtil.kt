package vou.upload

import album.AlbumEvent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.dispatch.utils.EnvironmentConfig
import app.dispatch.utils.NetworkUtils
import app.dispatch.utils.RequestBodies
import app.dispatch.utils.launch
import app.dispatch.utils.newFile
import com.belralor.dispatch.http.ResponseWrapper
import com.belralor.dispatch.module.vou.VouCameraEntity
import com.belralor.dispatch.module.vou.VouUpLoadFileResp
import java.net.URLDecoder
import network.RetrofitClient
import v5.f_2
import wendu.dsbridge.a_2
import x7.z_2

/**
 * Uploads picked or captured images and reports every outcome to complete as a JSON string.
 */
object VouUploadFileUtil {

    // Upload endpoint for the current environment
    private fun buildUploadUrl(): String {
        // Any environment other than the two named ones uses the fallback endpoint.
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
        event: AlbumEvent,
        complete: a_2<String>?
    ) {
        activity.launch(
            onCatch = {
                sendFailure(complete, message = it.message, isTakePhoto = false)
            }
        ) {
            // Uris whose newFile gives null are dropped; if all of them drop, uploadFiles reports
            // the no-file failure.
            val body =
                event.result.mapNotNull { it.uri.newFile(activity)?.let { file -> RequestBodies.toFormPart(file, "files") } }
            uploadFiles(activity, entity, body, complete, isTakePhoto = false)
        }
    }

    fun takePhoto(
        activity: FragmentActivity,
        entity: VouCameraEntity,
        imageUri: Uri?,
        complete: a_2<String>?
    ) {
        // A null uri is reported right away, without launching anything.
        imageUri ?: run {
            sendFailure(complete, "imageUri is null")
            return
        }
        activity.launch(
            onCatch = {
                sendFailure(complete, message = it.message)
            }
        ) {
            val newFile = imageUri.newFile(activity)
            newFile ?: run {
                sendFailure(complete, "newFile is null")
                // Leaves only the launched block; takePhoto itself has already returned.
                return@launch
            }
            val body = listOf(RequestBodies.toFormPart(newFile, "files"))
            uploadFiles(activity, entity, body, complete)
        }
    }

    private fun uploadFiles(
        activity: FragmentActivity,
        entity: VouCameraEntity,
        files: List<z_2.b_2>,
        complete: a_2<String>?,
        isTakePhoto: Boolean = true
    ) {
        // These checks run before launching, so their failures are reported synchronously.
        if (!NetworkUtils.isConnected(activity)) {
            sendFailure(complete, "没有网络", isTakePhoto)
            return
        }
        if (files.isEmpty()) {
            sendFailure(complete, "no file", isTakePhoto)
            return
        }
        activity.launch(
            onCatch = {
                it.printStackTrace()
                sendFailure(complete, it.message, isTakePhoto)
                Log.d(TAG, "uploadFiles error: ${it.message}")
            }
        ) {
            val wrapper: ResponseWrapper<List<VouUpLoadFileResp>> =
                RetrofitClient.service().upload(buildUploadUrl(), entity.tokenId ?: "", files)
            Log.d(TAG, "uploadFiles success: $wrapper")
            // Only code "200" counts as success; any other code passes the server's msg on as a
            // failure.
            if (wrapper.code == "200") {
                sendSuccess(complete, wrapper.data, isTakePhoto)
            } else {
                sendFailure(complete, wrapper.msg, isTakePhoto)
            }
        }
    }

    private fun sendFailure(
        complete: a_2<String>?,
        message: String?,
        isTakePhoto: Boolean = true
    ) {
        val source = if (isTakePhoto) "拍照" else "相册"
        // Failures reach complete with code "1" and null data, successes with "0", so callers see
        // these codes rather than the server's.
        val resultStr =
            f_2().q(ResponseWrapper("1", null as List<VouUpLoadFileResp>?, message))
        Log.d(TAG, "${source}上传图片失败: $resultStr")
        complete?.b(resultStr)
    }

    private fun sendSuccess(
        complete: a_2<String>?,
        files: List<VouUpLoadFileResp>?,
        isTakePhoto: Boolean
    ) {
        val source = if (isTakePhoto) "拍照" else "相册"
        val json =
            f_2().q(ResponseWrapper("0", files, ""))
        Log.d(TAG, "${source}上传图片成功: $json")
        // Paths are URL-decoded as UTF-8 only for the log; the JSON passed to complete carries
        // them as received.
        files?.forEach {
            val filePath = it.filePath
            Log.d(TAG, "    " + URLDecoder.decode(filePath, "UTF-8"))
        }
        complete?.b(json)
    }

    private const val TAG = "VouUploadFileUtil"
}
