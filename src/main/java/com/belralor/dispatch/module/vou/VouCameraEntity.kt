/*
 * Holds the picture-count limit (default 9) and token for camera requests.
 */
package com.belralor.dispatch.module.vou

import com.belralor.dispatch.base.entity.BaseEntity

import java.io.Serializable

data class VouCameraEntity(
    val maxPictureCount: Int = 9,
    val tokenId: String? = ""
) : Serializable, BaseEntity
