/*
 * Handles a tap on a push notification, builds a PushMessage from the intent and routes it without
 * showing any UI of its own. onCreate parses the message with getPushMessage, then asks
 * hasMainPageOpen whether a DWebViewActivity is on the activity stack. If one is, the message goes
 * straight to PushDispatcher. Otherwise it is attached as "push_message" to a WelcomeActivity
 * launch. In both cases the activity finishes itself.
 */
package com.belralor.dispatch.web

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.belralor.dispatch.web.entity.PushMessage

import utils.ActivityStackManager
import utils.PushDispatcher

import org.json.JSONException
import org.json.JSONObject

class AppJumpActivity : FragmentActivity() {

    private fun getPushMessage(): PushMessage? {
        var data = intent.data?.toString()

        // The "JMessageExtra" extra is used only when the data URI is null or empty and extras
        // exist.
        if (TextUtils.isEmpty(data) && intent.extras != null) {
            data = intent.extras?.getString("JMessageExtra")
        }

        Log.d("jpush-offline", "用户点击打开了通知,data=$data")

        if (data.isNullOrEmpty()) {
            return null
        }

        // optString turns missing keys into empty strings; malformed JSON is printed and the
        // method returns null.
        try {
            val jsonObj = JSONObject(data)
            val extras = jsonObj.optString("n_extras")
            val title = jsonObj.optString("n_title")
            val content = jsonObj.optString("n_content")
            val msgId = jsonObj.optString("msg_id")
            val message = PushMessage(msgId = msgId, title = title, content = content, extras = extras)

            Log.d("jpush-offline", "AppJumpActivity pushMessage=" + message)
            return message
        }catch (e :JSONException){
            e.printStackTrace()
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 首页已打开时直接分发，否则经启动页分发
        Log.d("jpush-offline", "AppJumpActivity onCreate")
        val pushMessage = getPushMessage()
        if (hasMainPageOpen()) {
            Log.d("jpush-offline", "AppJumpActivity分发到首页")
            // pushMessage may be null here and is passed on unchanged.
            PushDispatcher.dispatch(this, pushMessage)
        } else {
            Log.d("jpush-offline", "AppJumpActivity分发到启动页")
            val intent = Intent(this, WelcomeActivity::class.java)
            // The extra is set only for a parsed message, so WelcomeActivity reads null otherwise.
            if (pushMessage != null) {
                intent.putExtra("push_message",pushMessage)
            }
            startActivity(intent)
        }
        finish()
    }

    /**
     * Matches on the simple class name only; any exception while reading the stack yields false,
     * which routes through the welcome page.
     */
    private fun hasMainPageOpen():Boolean {
        try {
            val stacks = ActivityStackManager.getActivityStack()
            val size: Int = stacks.size
            for (i in 0 until size) {
                val activity = stacks[i]
                Log.d(
                    "jpush-offline",
                    "checkMainPageExist=" + activity.javaClass.simpleName
                )
                //app首页为DWebViewActivity
                if (activity.javaClass.simpleName == "DWebViewActivity") {
                    return true
                }
            }
        }catch (e :Exception){
            e.printStackTrace()
        }
        return false
    }
}
