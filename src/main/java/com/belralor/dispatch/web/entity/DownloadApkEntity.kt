/*
 * Pairs a required APK url with its app version string.
 */
package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

data class DownloadApkEntity(val url: String, val appVersion: String) : BaseEntity
