/*
 * Holds device, app and push identifiers as mutable strings. Each defaults to an empty string, so
 * an unset field reads as "" rather than null.
 */
package com.belralor.dispatch.web.entity

import com.belralor.dispatch.base.entity.BaseEntity

 /**
  * Has only the implicit no-argument constructor, so each instance starts blank and is filled by
  * assignment.
  */
 class AppInfo : BaseEntity {

    /**
     * 手机系统型号
     */
     var phoneVersion: String = ""

    /**
     * 手机型号
     */
     var phoneModel: String = ""

    /**
     * 手机系统
     */
     var phoneOs: String = ""

    /**
     * 手机品牌
     */
     var phoneBrand: String = ""

    /**
     * app版本    webView版本
     */
     var appVersion: String = ""

    /**
     * app版本号  webView版本号
     */
     var appVersionNumber: String = ""

    /**
     * 手机唯一识别Id
     */
     var phoneUuid: String = ""

    /**
     * 推送唯一识别码
     */
     var registrationId: String = ""
}
