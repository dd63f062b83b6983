package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

/**
 * Description:切换环境
 */

data class ChangeEnvEntity(val env: String = "uat") : BaseEntity
