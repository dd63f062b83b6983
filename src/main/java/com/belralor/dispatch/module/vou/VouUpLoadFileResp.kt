/*
 * Holds the fields of an uploaded file as returned by an upload call.
 */
package com.belralor.dispatch.module.vou

import com.belralor.dispatch.base.entity.BaseEntity

data class VouUpLoadFileResp(
    val id: Int,
    val fileName: String,
    val fileSize: Int,
    val originFile: String,
    val filePath: String
) : BaseEntity
