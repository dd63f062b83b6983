package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

/**
 * Description:是否安装app
 */
data class HasInstallAppEntity(val appName: String = "", val hasInstall: Int) : BaseEntity
