/*
 * Stand-in for JPush's JPushMessageReceiver (the JPush Android SDK is not served). The SDK delivers
 * what its server pushes to the app's subclass, registered for the action below; here an intent
 * carries the kind ("custom", "arrived" or "opened") and the message as JSON.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.google.gson.Gson;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        String json = intent.getStringExtra(EXTRA_MESSAGE);
        if ("custom".equals(kind)) {
            onMessage(context, new Gson().fromJson(json, CustomMessage.class));
        } else if ("arrived".equals(kind)) {
            onNotifyMessageArrived(context, new Gson().fromJson(json, NotificationMessage.class));
        } else if ("opened".equals(kind)) {
            onNotifyMessageOpened(context, new Gson().fromJson(json, NotificationMessage.class));
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
