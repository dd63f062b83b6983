/*
 * Serializable push message record in which only type is mutable and every field defaults to
 * empty.
 */
package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity
import java.io.Serializable

data class PushMessage(
    var type: String = "",
    val msgId: String = "",
    val title: String = "",
    val content: String = "",
    val extras: String = ""
) : BaseEntity, Serializable
