package com.belralor.dispatch.module.oss

import android.util.Log
import com.belralor.dispatch.base.entity.BaseEntity
import com.belralor.dispatch.http.entities.response.UpLoadFileResp
import java.io.File

object OssUploadFileHelper {

    /**
     * Exactly one of url or msg is meant to be non-empty; callers can tell failure by an empty
     * url.
     */
    class UpLoadResult(val url: String, val msg: String) : BaseEntity

    /**
     * 上传文件
     */
    suspend fun upLoadFile(file: File): UpLoadResult {
        try {
            val ossUploader = OssUploaderFactory.create()
            val ossUploadOptions = OssRequestHelper.createFilePart(file)
            val bizCode = OssRequestHelper.toRequestBody("1")
            val responseWrapper =
                ossUploader.upload(OssRequestHelper.toRequestBody("c-tms"), OssRequestHelper.toRequestBody("default"), bizCode, ossUploadOptions)
            // Only code "0" counts as success; any other code returns its msg as the failure text.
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
        } catch (e: Exception) {
            Log.d("OssUploadFile", "oss上传图片失败,${e.message}")

            return UpLoadResult(
                "",
                e.message ?: ""
            )
        }
    }
}
