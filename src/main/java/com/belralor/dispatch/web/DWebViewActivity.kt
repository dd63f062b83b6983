/*
 * Hosts one WebView page and acts as the native side of its JavaScript bridge, passing push
 * messages, lifecycle events, network changes, camera results and back presses into the page.
 * onCreate reads the intent extras, sets up the WebView with a WebPageClient and the JsApi object,
 * shows the welcome overlay on main pages, registers a connectivity callback and a local broadcast
 * receiver, and reads any offline push carried by the launching intent. Push payloads reach the
 * page as a 'dispatchPushMessage' CustomEvent whose detail is Gson JSON. The lifecycle observer's
 * onDestroy undoes the network and broadcast registrations made in onCreate. WebPageClient
 * callbacks set pageLoadFailed and pageLoadSucceeded, and showRetryDialog reads them to decide
 * whether the retry dialog appears.
 */
package com.belralor.dispatch.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage

import com.belralor.dispatch.R
import com.belralor.dispatch.http.ResponseWrapper
import com.belralor.dispatch.module.oss.UploadFileHelper
import com.belralor.dispatch.web.entity.PushMessage
import com.belralor.dispatch.web.entity.UploadOssUrlResult

import common.ToastUtils

import base.BaseActivity

import vou.upload.VouUploadFileUtil

import utils.Analytics
import app.dispatch.utils.PreferencesUtil
import app.dispatch.utils.asyncNewFile
import app.dispatch.utils.launch as launchCoroutine
import com.google.gson.Gson

import ui.binding.WebViewLayoutBase

class DWebViewActivity : BaseActivity() {
    private lateinit var binding: WebViewLayoutBase
    /**
     * Kept so showRetryDialog can see whether a dialog is already on screen and avoid stacking a
     * second one.
     */
    private var retryDialog: AlertDialog? = null
    /**
     * Null until registerNetworkCallback runs. It is kept so the observer's onDestroy can
     * unregister the same callback object.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set when onPageFinished runs without a main-frame error. Nothing shown here resets it, so
     * after one clean load showRetryDialog always returns early.
     */
    private var pageLoadSucceeded: Boolean = false
    /**
     * Set by onReceivedError for main-frame failures and cleared at the end of every
     * onPageFinished, so it only describes the load in progress.
     */
    private var pageLoadFailed: Boolean = false
    /**
     * Epoch milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast, because the current time minus 0 is far above 2000.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Read from the 'is_main_page' extra in onCreate, defaulting to true. It decides whether the
     * welcome overlay appears and whether the double-press exit applies.
     */
    private var isMainPage = true
    /**
     * One instance is added to the WebView and given this activity in onCreate. The lifecycle
     * observer, onActivityResult and onBackPressed read its photo, camera and back-press state.
     */
    private val webBridge = JsApi()

    // 离线推送
    var pushMessage: PushMessage? = null
        /**
         * Set only by readPushFromIntent from the launching intent, and cleared by
         * clearPushMessage. The public getter exposes the offline push outside the class.
         */
        private set

    /**
     * Registered in onCreate for local broadcasts with action com.belralor.dispatch.PUSH_MESSAGE
     * and unregistered in the observer's onDestroy. It turns each broadcast into a PushMessage
     * event for the page.
     */
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // msg_type is mapped first, so any value other than 1, 2 or 3 returns before
                // anything is logged or tracked. A missing extra reads as -1 and also returns
                // here; for example, msg_type 5 maps to null and stops.
                val pushType = getPushType(intent?.getIntExtra("msg_type", -1) ?: -1) ?: return

                // This local shadows the activity's pushMessage property, so broadcasts never
                // change the offline push held by the activity.
                var pushMessage: PushMessage? = null
                val msgContent = intent?.getStringExtra("msg_content")
                Log.d("jpush-offline", "pushReceiver: msgType=$pushType, msgContent=$msgContent")

                // msg_type is read again to choose the parser. A value of 3 passes the check above
                // but lands in the else branch, so it is only tracked and logged and never reaches
                // the page.
                when (intent?.getIntExtra("msg_type", -1)) {
                    2 -> {
                        // 在线通知
                        Analytics.trackEvent(
                            mapOf(
                                "L4" to "消息推送",
                                "name" to "在线通知到达"
                            )
                        )
                        // msg_content is parsed as a JPush NotificationMessage. Missing content
                        // leaves the id, title, content and extras of the PushMessage as empty
                        // strings, and malformed JSON throws into the catch below.
                        val notificationMessage =
                            msgContent?.let { Gson().fromJson(it, NotificationMessage::class.java) }
                        pushMessage = PushMessage(
                            pushType,
                            notificationMessage?.msgId ?: "",
                            notificationMessage?.notificationTitle ?: "",
                            notificationMessage?.notificationContent ?: "",
                            notificationMessage?.notificationExtras ?: ""
                        )
                    }
                    1 -> {
                        // 自定义消息
                        Analytics.trackEvent(
                            mapOf(
                                "L4" to "消息推送",
                                "name" to "在线自定义消息到达"
                            )
                        )
                        // Works like the notification branch, but the JSON is parsed as a
                        // CustomMessage. Its messageId, title, message and extra fill the same
                        // four PushMessage slots.
                        val customMessage =
                            msgContent?.let { Gson().fromJson(it, CustomMessage::class.java) }
                        pushMessage = PushMessage(
                            pushType,
                            customMessage?.messageId ?: "",
                            customMessage?.title ?: "",
                            customMessage?.message ?: "",
                            customMessage?.extra ?: "",
                        )
                    }
                    else -> {
                        // 未知类型
                        Analytics.trackEvent(
                            mapOf(
                                "L4" to "消息推送",
                                "name" to "非法消息"
                            )
                        )
                        Log.d("jpush-offline", "收到未知类型推送: ${intent?.getIntExtra("msg_type", -1)}, 内容: $msgContent")
                    }
                }

                // Only the two parsing branches assign pushMessage, so unknown types produce no
                // page event.
                if (pushMessage != null) sendPushToPage(pushMessage)
            } catch (e: Exception) {
                // Every failure, including a Gson parse error, is only logged, so a bad broadcast
                // does not propagate out of onReceive.
                Log.d("jpush-offline", e.message.toString())
            }
        }
    }

    private fun sendPushToPage(pushMessage: PushMessage) {
        // Gson serialises the whole PushMessage into the event detail, so the page sees the field
        // names that PushMessage declares, including type.
        val script = """javascript:window.dispatchEvent(new CustomEvent('dispatchPushMessage', {
                    detail: ${Gson().toJson(pushMessage)}}))"""
        Log.i("jpush-offline", script)
        // The callback only logs what the script evaluated to, and nothing waits on it.
        binding.webView.evaluateJavascript(script) { result ->
            Log.d("jpush-offline", "js res=$result")
        }
    }

    /**
     * Maps msg_type to the name stored in PushMessage.type: 1 is a custom message, 2 a
     * notification that arrived, and 3 a notification that was opened. Every other value gives
     * null, which callers treat as a reason to stop.
     */
    private fun getPushType(msgType: Int): String? {
        return when (msgType) {
            2 -> "onNotifyMessageArrived"
            1 -> "onCustomMessage"
            3 -> "onNotifyMessageOpened"
            else -> null
        }
    }

    /**
     * Drops the offline push read at launch. After this, pushMessage reads null, because
     * readPushFromIntent runs only from onCreate.
     */
    fun clearPushMessage() {
        pushMessage = null
    }

    /**
     * With no push_message extra, pushMessage becomes null and only a log line is written. With
     * the extra, the push is kept in the property and tracked as an offline click. A cast failure
     * on an extra of another type is caught and logged.
     */
    private fun readPushFromIntent() {
        try {
            intent.run {
                pushMessage = getSerializableExtra("push_message") as PushMessage?
                if (pushMessage == null) {
                    Log.d("jpush-offline", "非离线推送点击")
                    return
                }
                Analytics.trackEvent(
                    mapOf(
                        "L4" to "消息推送",
                        "name" to "离线消息点击"
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("jpush-offline", e.message.toString())
        }
    }

    /**
     * Handles intents delivered to an existing instance. A push_message extra is relabelled as
     * opened and sent straight to the page, and the pushMessage property is left unchanged.
     */
    private fun onPushIntent(intent: Intent?) {
        try {
            intent?.run {
                val pushMessage = getSerializableExtra("push_message") as PushMessage?
                val pushType = getPushType(3) ?: return

                // Intents without the extra do nothing here and are not tracked.
                if (pushMessage != null) {
                    // Replaces whatever type the sender set, so the page always sees
                    // onNotifyMessageOpened for these taps.
                    pushMessage.type = pushType
                    sendPushToPage(pushMessage)
                    Analytics.trackEvent(
                        mapOf(
                            "L4" to "消息推送",
                            "name" to "在线通知点击"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("jpush-offline", e.message.toString())
        }
    }

    /**
     * JavaScript is enabled in setupWebView, and the bridge and every evaluateJavascript call
     * depend on it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_dweb_view)

        Log.d("jpush-offline", "DWebViewActivity onCreate")

        // Set before setupWebView starts the load, so the bridge already holds the activity when
        // page scripts can first reach it.
        webBridge.activity = this
        // Must be read before showLoadingOrWelcome, which checks it.
        isMainPage = intent.getBooleanExtra("is_main_page", true)

        setupWebView()
        registerLifecycleObserver()
        showLoadingOrWelcome()
        registerNetworkCallback()

        // 离线推送
        readPushFromIntent()
        // Registered after the WebView is configured, because the receiver evaluates script in
        // binding.webView.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(pushReceiver, IntentFilter("com.belralor.dispatch.PUSH_MESSAGE"))
    }

    /**
     * Because onCreate does not run again for this delivery, push taps arriving here go through
     * onPushIntent instead of readPushFromIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("jpush-offline", "DWebViewActivity onNewIntent:$intent")

        onPushIntent(intent)
    }

    private fun setupWebView() {
        val url = intent.getStringExtra("url") ?: ""
        Log.d("DWebViewActivityTAG", "url=$url")

        binding.webView.apply {
            // WebPageClient drives the load flags and the retry dialog, and it sends tel: links
            // out of the WebView.
            webViewClient = WebPageClient()
            addJavascriptObject(webBridge, null)
            settings.javaScriptEnabled = true
            // DOM storage gives the page localStorage and sessionStorage.
            settings.domStorageEnabled = true
        }

        loadUrl(url)
    }

    /**
     * Public entry point for loading a page into this activity's WebView; setupWebView uses it for
     * the initial url.
     */
    fun loadUrl(url: String) {
        binding.webView.loadUrl(url)
    }

    /**
     * debugText is always hidden, and the welcome overlay appears only on main pages.
     */
    private fun showLoadingOrWelcome() {
        binding.debugText.visibility = View.GONE
        if (isMainPage) {
            showWelcomeOverlay()
        }
    }

    /**
     * webContainer acts as the overlay, and a tap hides it. If hideWelcome has stored the flag
     * before, the overlay also hides itself after 1000 ms; on the first launch it stays until
     * tapped.
     */
    private fun showWelcomeOverlay() {
        binding.webContainer.visibility = View.VISIBLE
        binding.webContainer.setOnClickListener {
            hideWelcome()
        }

        val hasShowWelcome = PreferencesUtil.instance.getBoolean("SP_KEY_SHOWED_WELCOME", false)
        if (hasShowWelcome) {
            Handler(mainLooper).postDelayed({ hideWelcome() }, 1000)
        }
    }

    private fun hideWelcome() {
        binding.webContainer.visibility = View.GONE
        // Because the flag is stored here, every later main page hides the overlay automatically
        // after one second.
        PreferencesUtil.instance.putBoolean("SP_KEY_SHOWED_WELCOME", true)
    }

    /**
     * Connects the activity lifecycle to the page. Start and stop become appResume and appPause
     * events, resume answers a photo album call, and destroy releases the registrations made in
     * onCreate.
     */
    private fun registerLifecycleObserver() {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                try {
                    // After 500 ms, if webBridge.photoPending is false, code '2' is sent to the
                    // openPhotoAlbum handler. This runs on every resume, not only after the album
                    // was opened.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!webBridge.photoPending) {
                            val responseWrapper =
                                ResponseWrapper("2", null, "没有操作相册")
                            JsApi.sendResponse(
                                "openPhotoAlbum",
                                responseWrapper,
                                webBridge.cameraHandler
                            )
                        }
                    }, 500)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                // Fired from onStop, so the page hears appPause once the activity is no longer
                // visible.
                binding.webView.evaluateJavascript("javascript:window.dispatchEvent(new Event('appPause'))") { result ->
                    Log.d("DWebViewActivityTAG", "evaluateJavascript appPause:$result")
                }
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                // Fires on every onStart, including the first one right after onCreate.
                binding.webView.evaluateJavascript("javascript:window.dispatchEvent(new Event('appResume'))") { result ->
                    Log.d("DWebViewActivityTAG", "evaluateJavascript appResume:$result")
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Releases both registrations made in onCreate, so neither callback touches the
                // WebView after destruction.
                unregisterNetworkCallback()
                LocalBroadcastManager.getInstance(this@DWebViewActivity)
                    .unregisterReceiver(pushReceiver)
            }

        })
    }

    /**
     * 注册网络回调
     */
    private fun registerNetworkCallback() {
        // Only networks that have internet capability are reported.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        networkCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // Network callbacks arrive off the main thread, so the WebView call is posted to
                // the UI thread.
                runOnUiThread {
                    // The page's window.networkStatusChanged receives '0' when a network becomes
                    // available and '1' when one is lost.
                    binding.webView.evaluateJavascript("javascript:window.networkStatusChanged('0')") {
                        Log.d("DWebViewActivityTAG", "网络已连接")
                    }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                runOnUiThread {
                    binding.webView.evaluateJavascript("javascript:window.networkStatusChanged('1')") {
                        Log.d("DWebViewActivityTAG", "网络已断开")
                    }
                }
            }
        }
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            networkRequest,
            networkCallback!!
        )
    }

    /**
     * 取消网络回调
     */
    fun unregisterNetworkCallback() {
        // Does nothing when no callback was ever registered.
        networkCallback?.let {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(it)
        }
    }

    /**
     * Each request code reads the matching photo result stored on webBridge and answers the page
     * through JsApi.sendResponse with the handler saved in it.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1526521 -> {
                val result = webBridge.takePhotoResult
                // Shared failure path that sends code '1' with the throwable's message to the
                // openCamera handler. It is used for file errors and for a cancelled capture.
                val errHandler: (Throwable) -> Unit = {
                    val responseWrapper = ResponseWrapper("1", null, it.message)
                    JsApi.sendResponse(
                        "openCamera", responseWrapper, result?.openCameraHandler
                    )
                }
                // With RESULT_OK but a null result or a null imageUri, nothing is sent back to the
                // page.
                if (resultCode == Activity.RESULT_OK) {
                    if (result != null) {
                        // asyncNewFile receives errHandler for failures and a callback that gets
                        // the storage file to upload.
                        result.imageUri?.asyncNewFile(
                            this@DWebViewActivity,
                            errHandler
                        ) { _, storageFile ->
                            launchCoroutine {
                                val upLoadImageResult: UploadFileHelper.UpLoadResult =
                                    if (result.upLoadFileFromSystem == "iFlow") {
                                        UploadFileHelper.upLoadFile2IFlow(storageFile)
                                    } else {
                                        UploadFileHelper.upLoadFile2Oss(storageFile)
                                    }
                                // Success is judged only by the returned url. An empty url gives
                                // code '1' even when msg is set; a non-empty url gives '0'.
                                val responseWrapper = ResponseWrapper(
                                    if (upLoadImageResult.url.isNotEmpty()) "0" else "1",
                                    UploadOssUrlResult(upLoadImageResult.url),
                                    upLoadImageResult.msg
                                )
                                JsApi.sendResponse(
                                    "openCamera",
                                    responseWrapper,
                                    result.openCameraHandler
                                )
                            }
                        }
                    }
                } else {
                    // A cancelled or failed capture reaches the page as an openCamera error with
                    // code '1'.
                    errHandler(Exception("取消操作"))
                }
            }

            // This path answers 'openCameraVou'. On success it passes result.imageUri, not
            // storageFile, to VouUploadFileUtil.takePhoto with the entity and handler, and sends
            // no response itself.
            1526522 -> {
                val result = webBridge.vouTakePhotoResult
                if (resultCode == Activity.RESULT_OK) {
                    if (result != null) {
                        result.imageUri?.asyncNewFile(
                            this@DWebViewActivity, {
                                val responseWrapper = ResponseWrapper("1", null, it.message)
                                JsApi.sendResponse(
                                    "openCameraVou",
                                    responseWrapper,
                                    result.openCameraHandler
                                )
                            }) { _, storageFile ->
                            VouUploadFileUtil.takePhoto(
                                this@DWebViewActivity, result.entity,
                                result.imageUri, result.openCameraHandler
                            )
                        }
                    }
                } else {
                    // Cancellation here uses code '2', while the openCamera path reports it as
                    // '1'.
                    val responseWrapper = ResponseWrapper("2", null, "取消操作")
                    JsApi.sendResponse(
                        "openCameraVou",
                        responseWrapper,
                        result?.openCameraHandler
                    )
                }
            }
        }
    }

    // 处理手机返回键事件
    override fun onBackPressed() {
        // A non-null backPressedHandler hands the press to the page. The handler is completed with
        // an empty string, and the activity neither navigates nor closes.
        if (webBridge.backPressedHandler == null) {
            // 没有 backPressed 回调时，有历史记录就返回，没有历史记录就退出
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                // 主页面则执行逻辑，否则直接退出
                if (isMainPage) {
                    // Example: presses at 10000 and 11500 ms differ by 1500, which is under 2000,
                    // so the second press exits. A second press at 12500 would show the toast
                    // again and restart the window.
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastBackPressTime < 2000) {
                        // 如果第二次和第一次按返回键的时间差小于 2 秒，直接退出程序
                        super.onBackPressed()
                    } else {
                        ToastUtils.show(this, "再按一次返回键退出应用")
                        // 更新最后一次按返回键的时间
                        lastBackPressTime = currentTime
                    }
                } else {
                    // Pages that are not main pages close on the first back press once their
                    // history is used up.
                    super.onBackPressed()
                }
            }
        } else {
            // 把结果回传给 js 层
            webBridge.backPressedHandler?.complete("")
            Log.d("backPressed", "complete")
        }
    }

    /**
     * Posted from onReceivedError one second later. It returns early when the activity is going
     * away, when a load has already succeeded, or when a dialog is already showing.
     */
    private fun showRetryDialog() {
        if (isFinishing || isDestroyed) return
        if (pageLoadSucceeded) {
            Log.d("DWebViewActivityTAG", "showRetryDialog onPageLoadSuccess=${pageLoadSucceeded}")
            return
        }

        if (retryDialog?.isShowing == true) {
            Log.d("DWebViewActivityTAG", "showRetryDialog isShowing")
            return
        }

        retryDialog = AlertDialog.Builder(this).apply {
            setMessage("页面加载失败，请重试")
            // Reloads the current page. A fresh main-frame error during the reload schedules
            // another dialog.
            setPositiveButton("重试") { dialog, which ->
                binding.webView.reload()
                dialog?.dismiss()
            }
            setNegativeButton("取消") { dialog, which ->
                dialog?.dismiss()
            }
        }.show()
}

    /**
     * An inner class, so it can set the activity's load flags and call startActivity and
     * showRetryDialog.
     */
    private inner class WebPageClient : WebViewClient() {

        /**
         * tel: links go to a matching activity if one resolves and are never loaded in the
         * WebView. Returning true consumes them even when no activity is found, and all other urls
         * return false and load normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let {
                Log.d("DWebViewActivityTAG", "shouldOverrideUrlLoading=$url")
                if (it.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(it)
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                    return true
                }
            }
            return false
        }

        /**
         * Example: an error followed by a finish records no success and clears the failure flag,
         * so the next clean finish sets pageLoadSucceeded.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            if (!pageLoadFailed) {
                Log.d("DWebViewActivityTAG", "onPageFinished 加载成功")
                pageLoadSucceeded = true
            } else {
                Log.d("DWebViewActivityTAG", "onPageFinished 加载失败")
            }
            pageLoadFailed = false
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            super.onReceivedError(view, request, error)
            // A failed image or script doesn't fail the page.
            if (request?.isForMainFrame == false) return

            pageLoadFailed = true
            Log.d("DWebViewActivityTAG", "onReceivedError=$error")

            // The dialog is posted 1000 ms later on the main looper, so showRetryDialog checks
            // pageLoadSucceeded as it stands at that moment.
            Handler(mainLooper).postDelayed({ showRetryDialog() }, 1000)
        }
    }
}
