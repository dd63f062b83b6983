package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

/**
 * Description:本地缓存key-value
 */
data class SaveMapEntity(val key: String, var value: String) : BaseEntity
