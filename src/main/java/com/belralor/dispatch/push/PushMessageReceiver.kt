package com.belralor.dispatch.push

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.belralor.dispatch.web.AppJumpActivity
import com.google.gson.Gson

/**
 * JPush's messages: an online custom message or an arriving notification goes to the open main
 * page as the local broadcast it listens for; a tapped notification opens the app through the
 * trampoline, which hands it on.
 */
class PushMessageReceiver : JPushMessageReceiver() {

    override fun onMessage(context: Context, message: CustomMessage) {
        broadcast(context, 1, Gson().toJson(message))
    }

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        broadcast(context, 2, Gson().toJson(message))
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        val data = Gson().toJson(
            mapOf(
                "msg_id" to message.msgId,
                "n_title" to message.notificationTitle,
                "n_content" to message.notificationContent,
                "n_extras" to message.notificationExtras
            )
        )
        context.startActivity(
            Intent(context, AppJumpActivity::class.java)
                .putExtra("JMessageExtra", data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun broadcast(context: Context, type: Int, content: String) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("com.belralor.dispatch.PUSH_MESSAGE")
                .putExtra("msg_type", type)
                .putExtra("msg_content", content)
        )
    }
}
