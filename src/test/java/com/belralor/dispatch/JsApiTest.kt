package com.belralor.dispatch

import android.content.Intent
import android.content.pm.PackageInfo
import android.provider.Settings
import android.util.Log
import app.dispatch.utils.EnvironmentConfig
import app.dispatch.utils.MmkvStore
import cn.jpush.android.api.JPushInterface
import com.belralor.dispatch.web.WelcomeActivity
import com.belralor.dispatch.wxapi.WXEntryActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import uploadserver.UploadServer
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class JsApiTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetApp()

    @Test
    fun appInfoInstalledAppsAndBurials() {
        // The push SDK is initialised first so getAppInfo has a registration id to report.
        JPushInterface.init(app)
        val web = openMainPage().get().webView
        val info = JSONObject(web.callSync("getAppInfo"))
        // The code comes back as a string, not a number.
        assertEquals("0", info.getString("code"))
        val data = info.getJSONObject("data")
        assertEquals("1.0.0", data.getString("appVersion"))
        assertEquals("1", data.getString("appVersionNumber"))
        assertEquals(android.os.Build.MODEL, data.getString("phoneModel"))
        assertEquals(android.os.Build.BRAND, data.getString("phoneBrand"))
        assertEquals(android.os.Build.VERSION.RELEASE, data.getString("phoneVersion"))
        assertEquals(JPushInterface.getRegistrationID(app), data.getString("registrationId"))
        assertTrue(data.getString("phoneUuid").isNotEmpty())
        // phoneUuid stays the same from one call to the next.
        assertEquals(data.getString("phoneUuid"), JSONObject(web.callSync("getAppInfo")).getJSONObject("data").getString("phoneUuid"))

        // Only the WeChat package is installed, and hasInstall is 0 for it and 1 for every other
        // name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        fun installed(name: String) = JSONObject(web.callSync("hasInstallAPP", JSONObject().put("appName", name)))
            .getJSONObject("data").getInt("hasInstall")
        assertEquals(0, installed("weixin"))
        assertEquals(1, installed("alipay"))
        assertEquals(1, installed("gMap"))
        assertEquals(1, installed("other"))

        web.callSync("burialPage", JSONObject().put("page", "home"))
        web.callSync("burialButton", JSONObject().put("button", "ok"))
        // Events are logged under the tag "Analytics", and each message starts with the event
        // kind.
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertTrue(events.any { it.startsWith("page") && it.contains("home") })
        assertTrue(events.any { it.startsWith("button") && it.contains("ok") })
    }

    @Test
    fun localStorageGivesBackWhatWasSetAndEmptyForUnknownKey() {
        val web = openMainPage().get().webView
        web.callSync("nativeSetLocalStorage", JSONObject().put("key", "token").put("value", "abc"))
        // On a read, the value field is sent empty.
        val got = JSONObject(web.callSync("nativeGetLocalStorage", JSONObject().put("key", "token").put("value", "")))
        assertEquals("0", got.getString("code"))
        assertEquals("abc", got.getJSONObject("data").getString("value"))
        // Only the user-name key names the user.
        assertNull(MmkvStore.getString("key_user_name"))
        // An unknown key answers an empty string, not an error.
        assertEquals("", JSONObject(web.callSync("nativeGetLocalStorage", JSONObject().put("key", "nope").put("value", "")))
            .getJSONObject("data").getString("value"))
    }

    @Test
    fun navigationSettingsAndNotificationCheck() {
        val page = openMainPage().get()
        val web = page.webView
        web.callAsync("openUrl", JSONObject().put("url", "https://example.org/a"))
        // Async answers arrive only after the main looper runs.
        idle()
        assertEquals("https://example.org/a", shadowOf(page).nextStartedActivity.dataString)
        assertEquals("0", web.lastAnswer().getString("code"))

        web.callSync("reloadH5", JSONObject().put("url", "$MAIN_URL#/orders"))
        idle()
        // The reload keeps the hash route of the given URL.
        assertEquals("$MAIN_URL#/orders", shadowOf(web).lastLoadedUrl)

        // Type 2 opens the notification settings and type 1 opens the app details page.
        web.callSync("gotoSystemSetting", JSONObject().put("type", 2))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(page).nextStartedActivity.action)
        web.callSync("gotoSystemSetting", JSONObject().put("type", 1))
        val details = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:" + app.packageName, details.dataString)

        web.callAsync("checkNotificationPermissions")
        idle()
        // Robolectric's notification service answers that notifications are off for the app.
        assertEquals("1", web.lastAnswer().getString("code"))
    }

    @Test
    fun miniProgramRequestGoesThroughWeChatApi() {
        // The log is cleared so only this test's WeChat SDK lines are checked.
        ShadowLog.clear()
        val page = openMainPage().get()
        page.webView.callAsync("launchMiniProgram", JSONObject().put("userName", "gh_1").put("path", "pages/a").put("miniProgramType", 0))
        idle()
        assertTrue(ShadowLog.getLogs().any { it.tag.startsWith("MicroMsg") })
        // The request goes through the SDK, and no activity is started by the page.
        assertNull(shadowOf(page).nextStartedActivity)

        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup()
        // The entry activity must stay open after this command type.
        entry.newIntent(Intent().putExtra("_wxapi_command_type", 19))
        assertFalse(entry.get().isFinishing)
    }

    @Test
    fun changeEnvClearsStoreSavesEnvAndRestarts() {
        val page = openMainPage().get()
        MmkvStore.put("key_user_name", "u1")
        // "ver" is an accepted env, and the stored user name is cleared with the switch.
        page.webView.callSync("changeEnv", JSONObject().put("env", "ver"))
        idle()
        assertEquals("ver", EnvironmentConfig.getEnvironment())
        assertNull(MmkvStore.getString("key_user_name"))
        assertEquals("即将自动重启切换到环境ver", ShadowToast.getTextOfLatestToast())
        // The restart is delayed, so nothing has been started yet.
        assertNull(shadowOf(page).nextStartedActivity)

        // After 3 s the app restarts into WelcomeActivity with its task cleared.
        idleFor(3000)
        val restart = shadowOf(page).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun otherEnvIsRefused() {
        val page = openMainPage().get()
        // "dev" is refused with a toast, and the env stays "uat".
        page.webView.callSync("changeEnv", JSONObject().put("env", "dev"))
        idleFor(3000)
        assertEquals("dev不合法", ShadowToast.getTextOfLatestToast())
        assertEquals("uat", EnvironmentConfig.getEnvironment())
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun downloadApkReportsProgressThenOpensInstaller() {
        // Port 0 lets the server pick a free port.
        val server = UploadServer(0, Files.createTempDirectory("files"))
        try {
            // Byte i holds i cut to a byte, and the saved file's size is checked against 300 000.
            Files.write(server.dir().resolve("app.apk"), ByteArray(300_000) { it.toByte() })
            val page = openMainPage().get()
            val web = page.webView
            web.callAsync("downloadApk", JSONObject().put("url", server.baseUrl() + "/files/app.apk").put("appVersion", "2.0.0"))
            // The last callback deletes window.cb, so that script marks the end of the download.
            waitUntil { shadowOf(web).lastEvaluatedJavascript.contains("delete window.cb") }
            assertEquals(100.0, web.lastAnswer().getJSONObject("data").getDouble("progress"), 0.0)
            val install = shadowOf(page).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            // The file is saved as apk/dispatch_<appVersion>.apk under filesDir.
            assertEquals(300_000L, Files.size(page.filesDir.toPath().resolve("apk/dispatch_2.0.0.apk")))

            web.callAsync("downloadApk", JSONObject().put("url", server.baseUrl() + "/files/missing.apk").put("appVersion", "2.0.1"))
            // A missing file ends with code "1" and a non-empty msg.
            waitUntil { web.lastAnswer().getString("code") == "1" }
            assertNotEquals("", web.lastAnswer().getString("msg"))
        } finally {
            server.stop()
        }
    }
}
