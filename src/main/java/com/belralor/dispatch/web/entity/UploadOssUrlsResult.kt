package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

/**
 * 上传oss结果，返回的url集合
 */
data class UploadOssUrlsResult(val urls: List<String>) : BaseEntity
