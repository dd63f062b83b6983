/*
 * Mutable holder that pairs a captured image Uri and an upload string with the DSBridge handler
 * that receives a String.
 */
package com.belralor.dispatch.web.entity

import android.net.Uri
import com.belralor.dispatch.base.entity.BaseEntity
import wendu.dsbridge.CompletionHandler

class TakePhotoResult(
    var imageUri: Uri? = null,
    var upLoadFileFromSystem: String = "",
    var openCameraHandler: CompletionHandler<String>? = null
) : BaseEntity
