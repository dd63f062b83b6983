/*
 * Bridges a web page to native Android code. Most @JavascriptInterface methods parse the page's
 * JSON argument with Gson or JSONObject, do storage, device, permission, picker, download or
 * app-launch work, and answer with a Gson-serialized ResponseWrapper. The answer is either a
 * returned string or a dsbridge CompletionHandler call, with code "0" for success and "1" for
 * failure. UI work is posted to MainHandler and then handed to private companion helpers, which
 * read the host-set activity field. Camera and album flows keep their callbacks in instance
 * fields, so results that arrive later can still reach the page.
 */
package com.belralor.dispatch.web

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import utils.Analytics
import utils.ApkDownloader
import utils.AppRestarter
import utils.CameraUriHelper
import utils.MainHandler
import app.dispatch.utils.MmkvStore
import utils.StorageSync
import app.dispatch.utils.launch
import app.dispatch.utils.newFile
import cn.jpush.android.api.JPushInterface
import com.belralor.dispatch.http.ResponseWrapper
import com.belralor.dispatch.module.oss.UploadFileHelper
import com.belralor.dispatch.module.vou.VouCameraEntity
import com.belralor.dispatch.module.vou.VouTakePhotoResult
import com.belralor.dispatch.web.entity.AppInfo
import com.belralor.dispatch.web.entity.CameraEntity
import com.belralor.dispatch.web.entity.ChangeEnvEntity
import com.belralor.dispatch.web.entity.DownloadApkEntity
import com.belralor.dispatch.web.entity.DownloadApkProgress
import com.belralor.dispatch.web.entity.HasInstallAppEntity
import com.belralor.dispatch.web.entity.LaunchMiniProgramEntity
import com.belralor.dispatch.web.entity.OpenUrlEntity
import com.belralor.dispatch.web.entity.SaveMapEntity
import com.belralor.dispatch.web.entity.SettingRes
import com.belralor.dispatch.web.entity.SingleUrlEntity
import com.belralor.dispatch.web.entity.TakePhotoResult
import com.belralor.dispatch.web.entity.UploadOssUrlsResult
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import common.AppUtils
import common.DeviceIdUtils
import common.DeviceUtils
import common.ToastUtils
import base.BaseApp
import org.json.JSONObject
import selector.PictureSelector
import vou.upload.VouUploadFileUtil
import app.permission.NotificationHelper
import app.permission.PermissionHelper
import wendu.dsbridge.CompletionHandler
import picker.PhotoPicker
import picker.PictureCallback
import events.PickResultEvent
import java.io.File

/**
 * Holds the per-page state shared by the bridge calls and the companion helpers. The helpers
 * receive this instance explicitly, because companion code has no receiver of its own.
 */
class JsApi {
    /**
     * Set only when storage permission is granted for the plain album flow. That flow's upload
     * result is sent to whatever this holds when the uploads finish, so a later grant replaces the
     * target.
     */
    var cameraHandler: CompletionHandler<String>? = null
    /**
     * Holds the page's back-press callback, stored without being completed. Only code in this
     * class can change it; other classes can only read it.
     */
    var backPressedHandler: CompletionHandler<String>? = null
        private set

    /**相机拍照任务 */
    var takePhotoResult: TakePhotoResult? = null

    /**相机打印拍照任务 */
    var vouTakePhotoResult: VouTakePhotoResult? = null

    /**
     * Must be set by the host before the page calls in. While it is null, the callback-taking
     * methods other than checkNotificationPermissions and onBackPressed never complete their
     * callback, as long as their token check passes.
     */
    var activity: FragmentActivity? = null

    @JavascriptInterface
    fun getBaseLocationInfo(key: Any): String {
        return ""
    }

    @JavascriptInterface
    fun getDeviceInfo(msg: Any): String {
        return ""
    }

    //webviewLoadCompleted
    @JavascriptInterface
    fun webViewLoadSuccess(msg: Any) {
    }


    @JavascriptInterface
    fun burialPage(msg: Any) {

        // The JSONObject constructor throws on text that is not a JSON object, and the exception
        // leaves this bridge call before anything is tracked.
        val jsonObject =  JSONObject(msg.toString())
        Analytics.trackPage(jsonObject)
        Log.d("burialPage", msg.toString())
    }
    @JavascriptInterface
    fun burialButton(msg: Any) {
        val jsonObject = JSONObject(msg.toString())
        Analytics.trackButton(jsonObject)
        Log.d("burialButton", msg.toString())

    }

    /**
     * Bridge methods run on a WebView background thread, so starting an activity is posted to the
     * main thread. The callback completes inside openExternalUrl.
     */
    @JavascriptInterface
    fun openUrl(msg: Any, cb: CompletionHandler<String>) {
        val request = Gson().fromJson(msg.toString(), OpenUrlEntity::class.java)
        val tag = "JsApi" + "openUrl"
        Log.d(tag, request.url)
        activity?.let { fragment ->
            MainHandler.get().post {
                openExternalUrl(request, fragment, "openUrl", cb)
            }
        }
    }

    @JavascriptInterface
    fun onBackPressed(msg: Any, cb: CompletionHandler<String>) {
        // Only the most recent callback is kept. It stays pending until native code uses it or
        // cleanBackPressed drops it.
        Log.d("backPressed", "onBackPressed: $cb")
        //接收回调
        backPressedHandler = cb
    }

    @JavascriptInterface
    fun cleanBackPressed(msg: Any) {
        Log.d("backPressed", "cleanBackPressed")
        backPressedHandler = null
    }

    @JavascriptInterface
    fun launchMiniProgram(msg: Any, cb: CompletionHandler<String>) {
        val request =
            Gson().fromJson(msg.toString(), LaunchMiniProgramEntity::class.java)
        Log.d("JsApi_launchMiniProgram", request.toString())
        activity?.let { fragment ->
            MainHandler.get().post {
                // The reply follows the boolean returned by sendReq: true gives code "0", false
                // gives code "1" with the failure message.
                if (launchWeChatMiniProgram(fragment, request)) {
                    sendResponse("launchMiniProgram", ResponseWrapper("0", null, ""), cb)
                } else {
                    respondError("launchMiniProgram", cb, "小程序拉起失败")
                }
            }
        }
    }

    /**
     * 存储map
     */
    @JavascriptInterface
    fun nativeSetLocalStorage(msg: Any) {
        Log.d("JsApi_nativeSetLocalStorage", msg.toString())
        // Every key/value pair is persisted. The user-name key additionally drives the analytics
        // id and StorageSync.
        val request = Gson().fromJson(msg.toString(), SaveMapEntity::class.java)
        MmkvStore.put(request.key,request.value)
        // Only the user's name is the identity that analytics and crash reports carry.
        if (request.key == "key_user_name") {
            MmkvStore.put("key_user_name",request.value)
            Analytics.setUserId(request.value)
            StorageSync.sync(request.value)
        }

    }

    /**
     * get map
     */
    @JavascriptInterface
    fun nativeGetLocalStorage(msg: Any): String {
        // Reuses the save entity as the reply, so the page gets back the key it asked for plus the
        // value.
        val request = Gson().fromJson(msg.toString(), SaveMapEntity::class.java)
        val value = MmkvStore.getString(request.key)
        // A missing key becomes "" rather than null. For example, asking for an unknown key "a"
        // returns code "0" with data {key "a", value ""}.
        request.value = if (value== null) "" else value
        val result = ResponseWrapper("0", request)
        Log.d("JsApi_nativeGetLocalStorage", result.toString())
        return Gson().toJson(result)
    }

    /**
     * reload h5
     */
    @JavascriptInterface
    fun reloadH5(msg: Any) {
        val request = Gson().fromJson(msg.toString(), SingleUrlEntity::class.java)
        val url = request.url
        // Loading a URL touches the WebView, so it is posted to the main thread. Only a
        // DWebViewActivity host reloads; any other host ignores the request.
        MainHandler.get().post {
            reloadPage(url)
        }
    }
    private fun reloadPage(url: String) {
        activity.let { fragment ->
            //跳转页面
            if(fragment is DWebViewActivity){
                fragment.loadUrl(url)
            }
        }

    }

    @JavascriptInterface
    fun getAppInfo(msg: Any): String {
        // Any exception thrown while collecting device or app data turns the whole reply into code
        // "1" carrying the exception message, instead of a partial AppInfo.
        val result = try {
            val appInfo = AppInfo()
            appInfo.phoneVersion = DeviceUtils.osVersion().toString()
            appInfo.phoneModel = DeviceUtils.model().toString()
            appInfo.phoneOs = "Android"
            appInfo.phoneBrand = DeviceUtils.brand().toString()
            appInfo.appVersion = AppUtils.versionName(BaseApp.getContext())
            appInfo.appVersionNumber = AppUtils.versionCode(BaseApp.getContext()).toString()
            appInfo.phoneUuid = DeviceIdUtils.uuid(BaseApp.getContext()).toString()
            val registrationID = JPushInterface.getRegistrationID(activity)
            appInfo.registrationId = registrationID
            Gson().toJson(ResponseWrapper("0", appInfo, ""))
        } catch (e: Exception) {
            Gson().toJson(ResponseWrapper("1", null, e.message))
        }
        Log.d("JsApi_getAppInfo", result)
        return result
    }

    @JavascriptInterface
    fun getOfflineMsgOpened(msg: Any): String {
        // The pushed message is one-shot: it is cleared as soon as it is read. A second call
        // therefore gets code "1" unless a new message has arrived.
        if (activity is DWebViewActivity) {
            val webViewActivity = activity as DWebViewActivity
            val pushMessage = webViewActivity.pushMessage
            pushMessage?.let { message ->
                webViewActivity.clearPushMessage()
                val result = Gson().toJson(ResponseWrapper("0", message))
                Log.d("JsApi" + "getOfflineMsgOpened", result)
                return result
            }
        }
        val result = Gson().toJson(ResponseWrapper("1", null))
        Log.d("JsApi" + "getOfflineMsgOpened", result)
        return result
    }


    @JavascriptInterface
    fun changeEnv(msg: Any) {
        // The env string is checked only later in applyEnvChange. Here it is only parsed and
        // posted to the main thread, with nothing sent back to the page.
        val request = Gson().fromJson(msg.toString(), ChangeEnvEntity::class.java)
        //切换环境
        this@JsApi.activity?.let { fragment ->
            MainHandler.get().post {
                applyEnvChange(request, fragment)
            }
        }
    }


    /**
     * 下载APK
     */
    @JavascriptInterface
    fun downloadApk(msg: Any, cb: CompletionHandler<String>) {
        val entity = Gson().fromJson(msg.toString(), DownloadApkEntity::class.java)
        // Inside these lambdas, this still refers to the JsApi instance, which is the object
        // startApkDownload expects.
        activity?.let {
            MainHandler.get().post {
                startApkDownload(this, entity, "downloadApk", cb)
            }
        }
    }

    /**
     * 查看是否安装了 app
     */
    @JavascriptInterface
    fun hasInstallAPP(msg: Any): String {
        val entity = Gson().fromJson(msg.toString(), HasInstallAppEntity::class.java)

        // Maps one of three known short names to a package name. Any other name gives an empty
        // package name, which is then checked the same way.
        val packageName = when (entity.appName) {
            "alipay" -> "com.eg.android.AlipayGphone"
            "weixin" -> "com.tencent.mm"
            "gMap" -> "com.autonavi.minimap"
            else -> ""
        }
        val hasInstall = AppUtils.isInstalled(BaseApp.getContext(), packageName)
        // The data code is inverted from a plain boolean: 0 means installed and 1 means not
        // installed. The outer ResponseWrapper code is always "0".
        val installResult = HasInstallAppEntity(entity.appName, if (hasInstall) 0 else 1)

        val result = Gson().toJson(ResponseWrapper("0", installResult, ""))
        Log.d("JsApi" + "hasInstallAPP", result)
        return result
    }

    /**
     * 前往系统设置
     */
    @JavascriptInterface
    fun gotoSystemSetting(msg: Any) {
        val settingRes = Gson().fromJson(msg.toString(), SettingRes::class.java)

        // Type 2 opens the notification settings. Every other value opens the app details page,
        // built from the host's package name.
        if(settingRes.type==2){
            activity?.let {
                NotificationHelper.openNotificationSettings(it)
            }

        }else{
            Intent().apply {
                //默认android 行为 跳转权限页面
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                //Settings.ACTION_APPLICATION_DETAILS_SETTINGS 跳转到详细设置页面，在该页面可查看应用的权限
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", activity?.packageName, null)
                activity?.startActivity(this)
            }
        }

    }


    /**
     * 检查通知权限
     */
    @JavascriptInterface
    fun checkNotificationPermissions(msg: Any, cb: CompletionHandler<String>) {
        // Stays false when no activity is set, so a missing host reports code "1" just like a
        // denied permission. This method completes its callback synchronously on the calling
        // thread.
        var isEnabled = false
        activity?.let {
            isEnabled = NotificationHelper.hasNotificationPermission(it)
        }
        val result = if (isEnabled) {
            Gson().toJson(ResponseWrapper("0", null))
        } else {
            Gson().toJson(ResponseWrapper("1", null))
        }
        Log.d("JsApi" + "toSetting", result)
        cb.complete(result)
    }

    @JavascriptInterface
    fun openCameraVou(msg: Any, cb: CompletionHandler<String>){
        val request = Gson().fromJson(msg.toString(), VouCameraEntity::class.java)
        val cameraTask = "openCameraVou"
        // A null or empty tokenId is rejected at once with code "1", before any permission prompt.
        if(!request.tokenId.isNullOrEmpty()){
            activity?.let { fragment ->
                MainHandler.get().post {
                    openVouCameraWithPermission(fragment, cameraTask, cb, this, request)
                }
            }

        }else{
            sendResponse(cameraTask, ResponseWrapper("1", null, "token不合法"),cb)

        }
    }

    /**
     * 相机拍照
     */
    @JavascriptInterface
    fun openCamera(msg: Any, cb: CompletionHandler<String>) {
        val request = Gson().fromJson(msg.toString(), CameraEntity::class.java)
        val cameraTask = "openCamera"
        // Unlike openCameraVou, there is no token check. The request goes straight to the
        // permission chain.
        MainHandler.get().post {
            openCameraWithPermission(this, cameraTask, cb, request)
        }
    }


    /**
     * 相册选择
     */
    @JavascriptInterface
    fun openPhotoAlbumVou(msg: Any, cb: CompletionHandler<String>) {
        val request = Gson().fromJson(msg.toString(), VouCameraEntity::class.java)
        val cameraTask = "openPhotoAlbumVou"
        if(!request.tokenId.isNullOrEmpty()){
            MainHandler.get().post {
                openVouPhotoAlbumWithPermission(this, cameraTask, cb, request)
            }
        }else{
            sendResponse(cameraTask, ResponseWrapper("1", null, "token不合法"),cb)

        }
    }

    /**
     * 相册选择
     */
    @JavascriptInterface
    fun openPhotoAlbum(msg: Any, cb: CompletionHandler<String>) {
        val request = Gson().fromJson(msg.toString(), CameraEntity::class.java)
        val cameraTask = "openPhotoAlbum"
        MainHandler.get().post {
            openPhotoAlbumWithPermission(this, cameraTask, cb, request)
        }
    }

    /**
     * True by default. It is set false once the album picker's permission is granted and reset to
     * true when the picker delivers its result event.
     */
    var photoPending = true

    companion object {
        private fun openPhotoAlbumWithPermission(
            jsApi: JsApi,
            cameraTask: String,
            cb: CompletionHandler<String>,
            request: CameraEntity
        ) {
            // With no activity nothing happens, and cb is never completed.
            jsApi.activity?.let { activity ->
                PermissionHelper.requestStoragePermission(activity,
                    onDenied = {
                        //拒绝授权
                        sendResponse(cameraTask, ResponseWrapper("1", null, "没有存储权限"),cb)
                    }, onGranted = {

                        jsApi.photoPending = false
                        //授权
                        jsApi.cameraHandler = cb
                        PhotoPicker.instance().reset()
                        //打开相册选择
                        PictureSelector.create(activity)
                            .maxCount(request.maxPictureCount)
                            .setOptions()
                            .setCrop()
                            .forResult(object : PictureCallback<PickResultEvent>() {

                                override fun onEvent(event: PickResultEvent) {
                                    jsApi.photoPending = true
                                    Log.d(cameraTask, "进入回调onEvent")
                                    jsApi.activity?.let { activity ->
                                        activity.launch {
                                            // 逐个把选中的图片转成文件
                                            val fileList = event.result.mapNotNull {
                                                it.uri?.newFile(activity)
                                            }
                                            val urls =
                                                fileList.map { file -> if (request.upLoadFileFromSystem == "iFlow") UploadFileHelper.upLoadFile2IFlow(file).url else UploadFileHelper.upLoadFile2Oss(file).url }

                                            val uploadOssResult = UploadOssUrlsResult(urls)
                                            val result: ResponseWrapper<UploadOssUrlsResult> =
                                                ResponseWrapper("0", uploadOssResult, "")

                                            sendResponse(cameraTask, result, jsApi.cameraHandler)
                                        }
                                    }
                                }
                            })
                            .start()
                    })
            }
        }

        /**
         * Differs from the plain album flow in two ways: its flags change on a delay, and it
         * passes cb directly to VouUploadFileUtil instead of going through cameraHandler.
         */
        private fun openVouPhotoAlbumWithPermission(
            jsApi: JsApi,
            cameraTask: String,
            cb: CompletionHandler<String>,
            request: VouCameraEntity
        ) {
            jsApi.activity?.let { activity ->
                PermissionHelper.requestStoragePermission(activity,
                    onDenied = {
                        //拒绝授权
                        sendResponse(cameraTask, ResponseWrapper("1", null, "没有存储权限"),cb)
                    }, onGranted = {

                        //重置
                        val handler = Handler()
                        val runnable = Runnable {
                            jsApi.photoPending = false
                            //授权
                            jsApi.cameraHandler = cb
                        }
                        handler.postDelayed(runnable, 1000)



                        //打开相册选择
                        PictureSelector.create(activity)
                            .maxCount(request.maxPictureCount)
                            .setOptions()
                            .setCrop()
                            .forResult(object : PictureCallback<PickResultEvent>() {

                                override fun onEvent(event: PickResultEvent) {
                                    jsApi.photoPending = true
                                    jsApi.activity?.let { activity ->
                                        activity.launch {
                                            VouUploadFileUtil.openPhotoAlbum(activity,request,event,cb)
                                        }
                                    }
                                }
                            })
                            .start()
                    })
            }
        }

        /**
         * Storage permission is requested only after camera permission is granted, so one denial
         * stops the chain with its own message.
         */
        private fun openCameraWithPermission(
            jsApi: JsApi,
            cameraTask: String,
            cb: CompletionHandler<String>,
            request: CameraEntity
        ) {
            jsApi.activity?.let { activity ->
                PermissionHelper.requestCameraPermission(activity,
                    onDenied = {
                        //拒绝授权
                        sendResponse(cameraTask, ResponseWrapper("1", null, "没有相机权限"),cb)
                    }, onGranted = {
                        PermissionHelper.requestStoragePermission(activity,
                            onDenied = {
                                //拒绝授权
                                sendResponse(cameraTask, ResponseWrapper("1", null, "没有存储权限"),cb)
                            }, onGranted = {
                                takePhoto(jsApi, request, cb)
                            })
                    })
            }
        }

        private fun openVouCameraWithPermission(
            activity: FragmentActivity,
            cameraTask: String,
            cb: CompletionHandler<String>,
            jsApi: JsApi,
            request: VouCameraEntity
        ) {
            PermissionHelper.requestCameraPermission(activity,
                onDenied = {
                    //拒绝授权
                    sendResponse(cameraTask, ResponseWrapper("1", null, "没有相机权限"),cb)
                }, onGranted = {
                    PermissionHelper.requestStoragePermission(activity,
                        onDenied = {
                            //拒绝授权
                            sendResponse(cameraTask, ResponseWrapper("1", null, "没有存储权限"),cb)
                        }, onGranted = {
                            takeVouPhoto(jsApi, request, cb)
                        })
                })

        }

        /**
         * 下载 APK
         */
        private fun startApkDownload(
            jsApi: JsApi,
            entity: DownloadApkEntity,
            tag: String,
            cb: CompletionHandler<String>
        ) {
            // The !! requires activity to still be set when this posted task runs, not just when
            // downloadApk checked it.
            ApkDownloader.download(
                jsApi.activity!!,
                entity,
                object : ApkDownloader.ApkDownloadListener {
                    override fun onProgress(progress: Float, size: Long) {
                        val res: ResponseWrapper<DownloadApkProgress> =
                            ResponseWrapper("0", DownloadApkProgress(progress), "")
                        val progressJson = Gson().toJson(res)
                        Log.d("JsApi_back_" + tag, progressJson)
                        // Progress is streamed through setProgressData, which keeps the callback
                        // open. Only onComplete and onFailed finish it.
                        cb.setProgressData(progressJson)

                    }

                    override fun onComplete(file: File) {
                        val res: ResponseWrapper<DownloadApkProgress> =
                            ResponseWrapper("0", DownloadApkProgress(progress = 100f), "")
                        sendResponse(tag, res, cb)

                    }

                    override fun onFailed(msg: String) {
                        sendResponse(tag, ResponseWrapper("1", null, msg), cb)
                    }
                }
            )
        }

        private fun applyEnvChange(
            entity: ChangeEnvEntity,
            activity: FragmentActivity
        ) {
            // The match ignores case, but the original spelling is what gets stored. For example,
            // "PROD" is accepted and saved as "PROD".
            val envLower = entity.env.lowercase()
            when (envLower) {
                "uat", "ver", "prod" -> {
                    // 清除所有 MMKV 数据
                    MmkvStore.clearAll()
                    // 保存当前环境到 MMKV
                    MmkvStore.put("key_env", entity.env)

                    // 调试输出所有 key
                    val allKeys = MmkvStore.getMmkv().allKeys()
                    Log.d("clearMMKV", "allkeys3:${allKeys?.joinToString(",")}")

                    // 显示提示信息
                    ToastUtils.show(activity, "即将自动重启切换到环境${entity.env}")

                    // 延迟重启应用
                    Handler(Looper.getMainLooper()).postDelayed({
                        restartApp(activity)
                    }, 3000)
                }
                else -> {
                    // 非法环境提示
                    ToastUtils.show(activity, "${entity.env}不合法")
                }
            }
        }

        private fun restartApp(activity: FragmentActivity) {
            AppRestarter.restart(activity)
        }

        private fun launchWeChatMiniProgram(
            activity: FragmentActivity,
            entity: LaunchMiniProgramEntity
        ): Boolean {
            val api: IWXAPI =
                WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
            // Copies the page's target fields straight into the SDK request without checking them.
            val req = WXLaunchMiniProgram.Req().apply {
                userName = entity.userName // 小程序原始ID
                path = entity.path // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                miniprogramType = entity.miniProgramType // 打开小程序类型：正式版/体验版/开发版
            }
            return api.sendReq(req)
        }

        /**
         * 打开外部应用链接
         */
        private fun openExternalUrl(
            entity: OpenUrlEntity,
            activity: FragmentActivity,
            tag: String,
            cb: CompletionHandler<String>
        ) {
            try {
                val uri = Uri.parse(entity.url)
                // If no installed app can handle the URI, startActivity throws. The catch then
                // replies with code "1" and the exception message, or "" when the message is null.
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                sendResponse(tag, ResponseWrapper("0", null, ""),cb)
            } catch (e: Exception) {
                val message = e.message ?: ""
                respondError(tag, cb, message) // 统一的错误响应
                e.printStackTrace()
            }
        }


        private fun takePhoto(
            jsApi: JsApi,
            request: CameraEntity,
            cb: CompletionHandler<String>
        ) {

            // 创建额外数据对象
            val uri = jsApi.activity?.let { CameraUriHelper.createUri(it, 1526521) }
            // Replaces any earlier pending photo task, so an older callback held there no longer
            // receives a result.
            jsApi.takePhotoResult = TakePhotoResult(
                uri,
                request.upLoadFileFromSystem,
                cb
            )
        }

        private fun takeVouPhoto(
            jsApi: JsApi,
            request: VouCameraEntity,
            cb: CompletionHandler<String>
        ) {


            // 创建额外数据对象
            val uri = jsApi.activity?.let { CameraUriHelper.createUri(it, 1526522) }
            // Keeps the whole request, not just its upload target, unlike the plain camera task.
            jsApi.vouTakePhotoResult = VouTakePhotoResult(
                request,
                uri,
                cb
            )
        }


        /**
         * Shared by every reply path. It serializes the wrapper, logs it under the call's name,
         * and completes the handler. A null handler leaves only the log.
         */
        fun <T> sendResponse(
            name: String,
            responseWrapper: ResponseWrapper<T>,
            handler: CompletionHandler<String>?
        ) {
            val res = Gson().toJson(responseWrapper)
            Log.d("JsApi_back_" + name, res)
            handler?.complete(res)
        }


        /**
         * 错误处理统一方法
         */
        private fun respondError(
            name: String,
            handler: CompletionHandler<String>?,
            msg: String
        ) {
            // All errors use code "1" with no data and the given message as text.
            sendResponse(name,  ResponseWrapper<Any>("1", null, msg),handler)
        }
    }

}
