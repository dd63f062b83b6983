/*
 * Start screen that puts SDK initialization behind privacy consent and then forwards any pending
 * push message. On each resume it posts checkPrivacyAgreement. If the stored "key_agree_privacy"
 * flag is false, it shows a full-screen popup. Agreeing runs initSdks, and disagreeing finishes
 * every activity. If the flag is true, initSdks runs directly. initSdks configures crash
 * reporting, the IoT SDK, analytics and JPush, then forwardPushMessage dispatches the
 * "push_message" extra and finishes. dialogShowing keeps repeated resumes from stacking popups.
 */
package com.belralor.dispatch.web

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.belralor.dispatch.R
import com.belralor.dispatch.web.entity.PushMessage
import com.tencent.bugly.crashreport.CrashReport

import base.BaseActivity
import base.BaseApp

import ui.binding.PrivacyDialogBinding
import ui.binding.WelcomeBindingBase
import viewmodel.PrivacyViewModel

import utils.ActivityStackManager
import utils.Analytics
import utils.AppIdProvider
import utils.CrashHelper
import app.dispatch.utils.MmkvStore
import utils.PushDispatcher

import common.DeviceIdUtils
import common.DeviceUtils

import iot.IotConfig
import iot.IotSdk
import iot.PreferenceStore

class WelcomeActivity : BaseActivity(){

    private lateinit var binding: WelcomeBindingBase
    private var dialogShowing = false

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        Log.d("jpush-offline", "WelcomeActivity onCreate")
        binding = DataBindingUtil.setContentView<WelcomeBindingBase>(this, R.layout.activity_welcome)
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the check until the root view's queue runs it, after the current resume
        // pass, so the popup is anchored to a view that is attached.
        binding.root.post { checkPrivacyAgreement(this) }
    }

    private fun checkPrivacyAgreement(activity: WelcomeActivity) {
        if (!MmkvStore.getBoolean("key_agree_privacy", false)) {
            // The flag is cleared only by the popup callbacks, so resuming while the popup is open
            // does not add a second one.
            if (!activity.dialogShowing) {
                activity.dialogShowing = true
                showPrivacyPopup(
                    context = activity,
                    view = activity.binding.root,
                    onAgree = { activity.dialogShowing = false; activity.initSdks() },
                    onDisagree = { activity.dialogShowing = false; ActivityStackManager.finishAllActivities() }
                )
            }
        } else {
            activity.initSdks()
        }
    }

    // 初始化各SDK后分发推送消息
    private fun initSdks() {
        // A missing user name becomes an empty string before it reaches the crash and analytics
        // setters.
        val username = MmkvStore.getString("key_user_name") ?: ""
        val strategy = CrashReport.UserStrategy(applicationContext)
        strategy.deviceID = DeviceIdUtils.uuid(BaseApp.getContext())
        strategy.deviceModel = DeviceUtils.model()
        CrashReport.setIsDevelopmentDevice(applicationContext, false)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
        CrashHelper.setUserId(username)
        val iotConfig = IotConfig(AppIdProvider.getAppId(), "Android")
        iotConfig.setHost(PreferenceStore.get("https://iotsdk.example", null))
        iotConfig.setLogEnabled(true)
        iotConfig.setTestEnvironment(false)
        iotConfig.setReportEnabled(true)
        IotSdk.setDebug(true)
        IotSdk.init(applicationContext, iotConfig)
        Analytics.setUserName(username)
        JPushInterface.setDebugMode(false)
        JCollectionAuth.setAuth(applicationContext, true)
        JPushInterface.init(applicationContext)
        // Dispatch runs last so the push and other SDKs are initialized before the message is
        // handled.
        forwardPushMessage()
    }

    private fun forwardPushMessage() {
        // The nullable cast gives null when no extra was set, such as a normal launch or an
        // unparsed notification.
        val pushMessage = intent.getSerializableExtra("push_message") as PushMessage?
        Log.d("jpush-offline","WelcomeActivity透传pushMessage："+pushMessage)
        PushDispatcher.dispatch(this, pushMessage)
        // Finishing here keeps the welcome screen out of the back stack after dispatch.
        finish()
    }

    private fun showPrivacyPopup(
        context: FragmentActivity,
        view: View,
        onAgree: () -> Unit,
        onDisagree: () -> Unit
    ) {
        val contentBinding = PrivacyDialogBinding.inflate(LayoutInflater.from(context), null, false)
        val contentView = contentBinding.root

        // MATCH_PARENT in both directions makes the popup cover the whole window.
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        popupWindow.animationStyle = R.style.lib_base_PopupAnimBottom
        popupWindow.setBackgroundDrawable(ColorDrawable(Int.MIN_VALUE))

        // The view model receives the popup and both callbacks, so the buttons drive the consent
        // outcome.
        contentBinding.setViewModel(PrivacyViewModel(context, popupWindow, onAgree, onDisagree))
        popupWindow.update()

        // Failures while showing the popup are printed rather than thrown.
        try {
            popupWindow.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
