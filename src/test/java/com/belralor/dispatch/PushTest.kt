package com.belralor.dispatch

import android.content.Intent
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dispatch.utils.MmkvStore
import cn.jpush.android.service.JPushMessageReceiver
import com.belralor.dispatch.web.AppJumpActivity
import com.belralor.dispatch.web.DWebViewActivity
import com.belralor.dispatch.web.WelcomeActivity
import com.belralor.dispatch.web.entity.PushMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a notification in the receiver's JSON form, and the tests check its title, content
     * and extras.
     */
    private val notification = JSONObject().put("msgId", "m1").put("notificationTitle", "新运单")
        .put("notificationContent", "请及时处理").put("notificationExtras", "{\"id\":7}").toString()

    @After
    fun tearDown() = resetApp()

    private fun push(kind: String, message: String) {
        // The package and category keep the broadcast within this app.
        app.sendBroadcast(Intent(JPushMessageReceiver.ACTION).addCategory(app.packageName).setPackage(app.packageName)
            .putExtra(JPushMessageReceiver.EXTRA_KIND, kind).putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message))
        idle()
    }

    private fun pageEvent(page: DWebViewActivity): JSONObject {
        val script = shadowOf(page.webView).lastEvaluatedJavascript
        assertTrue(script, script.contains("'dispatchPushMessage'"))
        // The event detail is the JSON between "detail: " and the last "}))".
        return JSONObject(script.substringAfter("detail: ").substringBeforeLast("}))"))
    }

    @Test
    fun tappedNotificationReachesOpenMainPageThroughTrampoline() {
        val main = openMainPage()
        push("opened", notification)
        // A tapped notification first opens the AppJumpActivity trampoline, which then finishes.
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(AppJumpActivity::class.java.name, tap.component!!.className)

        val jump = Robolectric.buildActivity(AppJumpActivity::class.java, tap).setup().get()
        val toMain = shadowOf(jump).nextStartedActivity
        assertEquals(DWebViewActivity::class.java.name, toMain.component!!.className)
        assertTrue(jump.isFinishing)
        // The main page that is already open gets the message through a new intent.
        main.newIntent(toMain)

        val event = pageEvent(main.get())
        assertEquals("onNotifyMessageOpened", event.getString("type"))
        assertEquals("m1", event.getString("msgId"))
        assertEquals("新运单", event.getString("title"))
        assertEquals("{\"id\":7}", event.getString("extras"))
    }

    @Test
    fun deepLinkWithMainPageClosedGoesThroughStartPageAndIsReadOnce() {
        // Deep-link data uses the keys msg_id, n_title, n_content and n_extras.
        val data = "{\"msg_id\":\"m2\",\"n_title\":\"提醒\",\"n_content\":\"内容\",\"n_extras\":\"x\"}"
        val jump = Robolectric.buildActivity(AppJumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(data))).setup().get()
        val toWelcome = shadowOf(jump).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, toWelcome.component!!.className)
        assertTrue(jump.isFinishing)

        // Privacy is already agreed, so WelcomeActivity goes straight on to the main page.
        MmkvStore.put("key_agree_privacy", true)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, toWelcome).setup().get()
        idle()
        val toMain = shadowOf(welcome).nextStartedActivity
        assertEquals(PushMessage(msgId = "m2", title = "提醒", content = "内容", extras = "x"), toMain.getSerializableExtra("push_message"))

        val page = Robolectric.buildActivity(DWebViewActivity::class.java, toMain).setup().get()
        val first = JSONObject(page.webView.callSync("getOfflineMsgOpened"))
        assertEquals("0", first.getString("code"))
        assertEquals("m2", first.getJSONObject("data").getString("msgId"))
        // The offline message is handed out once, and a second read answers code "1".
        assertEquals("1", JSONObject(page.webView.callSync("getOfflineMsgOpened")).getString("code"))
    }

    @Test
    fun emptyOrBadDataStillOpensTheAppWithoutMessage() {
        // Both a missing URI and non-JSON data open WelcomeActivity without a message.
        for (intent in listOf(Intent(app, AppJumpActivity::class.java), Intent(Intent.ACTION_VIEW, Uri.parse("not json")))) {
            val jump = Robolectric.buildActivity(AppJumpActivity::class.java, intent).setup().get()
            val next = shadowOf(jump).nextStartedActivity
            assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
            assertFalse(next.hasExtra("push_message"))
            assertTrue(jump.isFinishing)
        }
    }

    @Test
    fun onlineMessagesReachOpenPage() {
        val page = openMainPage().get()
        // Custom messages use the keys messageId, title, message and extra.
        push("custom", JSONObject().put("messageId", "c1").put("title", "t").put("message", "hello").put("extra", "e").toString())
        val custom = pageEvent(page)
        assertEquals("onCustomMessage", custom.getString("type"))
        assertEquals("c1", custom.getString("msgId"))
        assertEquals("hello", custom.getString("content"))

        push("arrived", notification)
        val arrived = pageEvent(page)
        assertEquals("onNotifyMessageArrived", arrived.getString("type"))
        assertEquals("请及时处理", arrived.getString("content"))
    }

    @Test
    fun unknownMessageTypeSendsNothing() {
        val page = openMainPage().get()
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("com.belralor.dispatch.PUSH_MESSAGE").putExtra("msg_type", 9).putExtra("msg_content", notification))
        idle()
        val script = shadowOf(page.webView).lastEvaluatedJavascript
        // The script is null if the page never evaluated anything.
        assertFalse(script != null && script.contains("dispatchPushMessage"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
