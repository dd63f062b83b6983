/*
 * Holds mutable parameters for launching a mini program. Every field has a default, so a blank
 * instance can be built and then filled.
 */
package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

class LaunchMiniProgramEntity : BaseEntity {
    /**
     * 原始id
     */
    var userName: String = ""

    /**
     * 小程序的路径
     */
    var path: String = ""

    /**
     * 启动小程序的类型
     * 0-正式版; 1-开发版; 2-体验版
     */
    var miniProgramType: Int = 0

    /**
     * This is a plain class rather than a data class, so this hand-written toString replaces the
     * default identity output.
     */
    override fun toString(): String {
        return "LaunchMiniProgramEntity(userName='$userName', path='$path', miniProgramType=$miniProgramType)"
    }
}
