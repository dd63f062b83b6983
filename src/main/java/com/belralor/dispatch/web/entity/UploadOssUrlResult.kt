/*
 * Wraps one required url string as a BaseEntity data class.
 */
package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

data class UploadOssUrlResult(val url: String) : BaseEntity
