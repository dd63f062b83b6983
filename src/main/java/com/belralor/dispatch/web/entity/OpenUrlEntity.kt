package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

/**
 * Description:打开Url
 */
data class OpenUrlEntity(val url: String) : BaseEntity
