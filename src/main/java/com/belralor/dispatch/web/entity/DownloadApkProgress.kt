/*
 * Wraps one Float progress value in a BaseEntity data class.
 */
package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

data class DownloadApkProgress(val progress: Float) : BaseEntity
