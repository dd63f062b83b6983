/*
 * Uploads a file to one of two fixed endpoints through a shared Retrofit service and reduces the
 * outcome to a URL-and-message result. Both entry points delegate to one routine, and any failure
 * yields an empty URL plus a reason.
 */
package com.belralor.dispatch.module.oss

import android.util.Log
import com.belralor.dispatch.base.entity.BaseEntity
import app.dispatch.utils.RequestBodies.toFormPart
import app.dispatch.utils.RequestBodies.toTextBody
import com.belralor.dispatch.http.entities.response.UpLoadFileResp
import network.RetrofitClient
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

object UploadFileHelper {
    private const val OSS_URL = "https://oss.dispatch.example/oss/upload"
    private const val IFLOW_URL = "https://iflow.dispatch.example/iflow/upload"

    suspend fun upLoadFile2Oss(file: File) = upLoadFile(file, OSS_URL)

    suspend fun upLoadFile2IFlow(file: File) = upLoadFile(file, IFLOW_URL)

    /**
     * Success carries the URL with an empty message; failure carries an empty URL with the reason.
     */
    class UpLoadResult(val url: String, val msg: String) : BaseEntity

    /**
     * 上传文件
     */
    suspend fun upLoadFile(file: File, url: String): UpLoadResult {
        try {
            val ossUploader = RetrofitClient.service()
            val filePart = file.toFormPart()
            val bizCode = "1".toTextBody()
            val responseWrapper =
                ossUploader.upload(url, "c-tms".toTextBody(), "default".toTextBody(), bizCode, filePart)
            // Only code "0" counts as success; missing data or downUrl still gives an empty URL.
            if (responseWrapper.code == "0") {
                val upLoadFileResp: UpLoadFileResp? = responseWrapper.data
                return UpLoadResult(
                    upLoadFileResp?.downUrl ?: "",
                    ""
                )
            } else {
                Log.d("OssUploadFile", "oss上传图片失败,$responseWrapper")
                return UpLoadResult(
                    "",
                    responseWrapper.msg ?: ""
                )

            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a failure result
            // below.
            throw e
        } catch (e: Exception) {
            // Any other exception becomes a failure result carrying its message.
            Log.d("OssUploadFile", "oss上传图片失败,${e.message}")

            return UpLoadResult(
                "",
                e.message ?: ""
            )
        }
    }
}
