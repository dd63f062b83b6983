/*
 * Receives callbacks from the WeChat SDK. onCreate builds the IWXAPI and hands it the launching
 * intent, onNewIntent does the same for later intents, and the SDK then calls onReq or onResp,
 * which log what arrives. wxApi is set in onCreate, before onNewIntent reads it.
 */
package com.belralor.dispatch.wxapi

import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mm.opensdk.utils.Log

import base.BaseActivity

/**
 * 微信回调界面
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("WXEntryActivity", "onCreate")
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)

        try {
            // Any exception thrown while the SDK parses the intent is caught and printed here, so
            // it does not end onCreate.
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("WXEntryActivity", "onNewIntent")
        // Replaces the stored intent so later getIntent calls return this newest intent.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        Log.d("WXEntryActivity", "微信发送请求：$req")
    }

    override fun onResp(resp: BaseResp?) {
        Log.d("WXEntryActivity", "微信响应请求：$resp")
        // 从小程序返回的响应
        if (resp?.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            val msg = (resp as WXLaunchMiniProgram.Resp).extMsg
        }
    }

    companion object {
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
    }
}
