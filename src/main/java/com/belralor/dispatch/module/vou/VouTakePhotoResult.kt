/*
 * Carries a camera request's entity, the resulting image Uri, and an optional bridge completion
 * handler.
 */
package com.belralor.dispatch.module.vou

import android.net.Uri

import com.belralor.dispatch.base.entity.BaseEntity

import wendu.dsbridge.CompletionHandler

class VouTakePhotoResult(var entity: VouCameraEntity, var imageUri: Uri? = null, var openCameraHandler : CompletionHandler<String>? = null) : BaseEntity
