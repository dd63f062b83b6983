package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

/**
 * Description: 设置结果
 */

class SettingRes(val type: Int? = 0, val brand: Int? = 0) : BaseEntity
