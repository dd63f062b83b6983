package com.belralor.dispatch

import android.os.Looper
import android.webkit.WebView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import utils.ActivityStackManager
import wendu.dsbridge.DWebView

/** Calls a bridge method as the page does, through the bridge object that DWebView gives the page. */
private fun WebView.bridgeCall(method: String, args: JSONObject): JSONObject {
    // The shadow keeps the objects given to addJavascriptInterface, and this is the one DWebView
    // registers.
    val bridge = shadowOf(this).getJavascriptInterface(DWebView.BRIDGE_NAME)
    // The method the page invokes is made accessible for the reflective call.
    val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
    // Any code other than 0 fails the test, with the whole answer as the message.
    return JSONObject(call.invoke(bridge, method, args.toString()) as String).also { check(it.getInt("code") == 0) { it.toString() } }
}

/** A synchronous call: the method's return value. */
fun WebView.callSync(method: String, data: Any = JSONObject()): String =
    bridgeCall(method, JSONObject().put("data", data)).get("data").toString()

/** An asynchronous call: its answers reach the page's callback "cb" as evaluated scripts. */
fun WebView.callAsync(method: String, data: Any = JSONObject()) {
    // _dscbstub names the page callback, and its answers come back as window.cb(...) scripts.
    bridgeCall(method, JSONObject().put("data", data).put("_dscbstub", "cb"))
}

/** The last value the page's callback got, as JSON. */
fun WebView.lastAnswer(): JSONObject {
    val script = shadowOf(this).lastEvaluatedJavascript ?: error("no answer")
    // The argument of window.cb(...) is a JSON string literal; wrapping it as "v" unquotes it, and
    // the inner text is then parsed.
    return JSONObject(JSONObject("{\"v\":" + script.substringAfter("window.cb(").substringBefore(");") + "}").getString("v"))
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

/** Clears what outlives a test in static state: the activity stack and FileProvider's roots, which name the test's own folders. */
fun resetApp() {
    ActivityStackManager.finishAllActivities()
    // sCache is FileProvider's private static cache of roots and is cleared through reflection.
    val roots = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (roots.get(null) as MutableMap<*, *>).clear()
}

const val MAIN_URL = "https://h5.dispatch.example/index.html"

/** The main page as PushDispatcher opens it. */
fun openMainPage(extras: android.content.Intent.() -> Unit = {}): org.robolectric.android.controller.ActivityController<com.belralor.dispatch.web.DWebViewActivity> {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val intent = android.content.Intent(app, com.belralor.dispatch.web.DWebViewActivity::class.java).putExtra("url", MAIN_URL).apply(extras)
    return org.robolectric.Robolectric.buildActivity(com.belralor.dispatch.web.DWebViewActivity::class.java, intent).setup()
}

val com.belralor.dispatch.web.DWebViewActivity.webView: WebView get() = findViewById(R.id.webview)

/** Runs the main looper until the condition holds, for work that other threads hand back to it. */
fun waitUntil(condition: () -> Boolean) {
    // After 10 s it gives up and fails.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
        // The pause lets other threads make progress between drains of the main looper.
        Thread.sleep(20)
    }
}
