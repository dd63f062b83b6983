package com.belralor.dispatch.web.entity

import android.net.Uri
import com.belralor.dispatch.base.entity.BaseEntity
import wendu.dsbridge.a_2

/**
 * Each field is mutable and nullable or empty by default, so it can be filled in later.
 */
class TakePhotoResult(
    var imageUri: Uri? = null,
    var upLoadFileFromSystem: String = "",
    var openCameraHandler: a_2<String>? = null
) : BaseEntity
