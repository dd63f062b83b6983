package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity
import java.io.Serializable

/**
 * 拍照实体
 */

data class CameraEntity(
    //最多能上传多少张
    val maxPictureCount: Int = 9,
    //拍完照只能上传系统相册的图片
    val upLoadFileFromSystem: String = ""
) : Serializable, BaseEntity
