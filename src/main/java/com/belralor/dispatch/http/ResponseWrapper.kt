package com.belralor.dispatch.http

import com.belralor.dispatch.base.entity.BaseEntity

data class ResponseWrapper<T>(val code: String, val data: T?, val msg: String? = "") : BaseEntity
