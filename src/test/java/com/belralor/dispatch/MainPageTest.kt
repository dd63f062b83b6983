package com.belralor.dispatch

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import app.dispatch.utils.PreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    @After
    fun tearDown() = resetApp()

    /**
     * The two requests differ only in their URL and isForMainFrame.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(if (mainFrame) MAIN_URL else "$MAIN_URL/a.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun loadsItsUrlAndWelcomeOverlayHidesOnTap() {
        val page = openMainPage().get()
        assertEquals(MAIN_URL, shadowOf(page.webView).lastLoadedUrl)
        val overlay = page.findViewById<View>(R.id.layout_welcome)
        assertEquals(View.VISIBLE, overlay.visibility)
        // On a first run the overlay stays up until it is tapped, even after 1.5 s.
        idleFor(1500)
        assertEquals(View.VISIBLE, overlay.visibility)

        overlay.performClick()

        assertEquals(View.GONE, overlay.visibility)
        // Tapping the overlay records that the welcome was shown.
        assertTrue(PreferencesUtil.instance.getBoolean("SP_KEY_SHOWED_WELCOME", false))
    }

    @Test
    fun welcomeOverlayHidesByItselfOnceShown() {
        // The preferences are set up before writing so the flag is there when the page starts.
        PreferencesUtil.init(RuntimeEnvironment.getApplication())
        PreferencesUtil.instance.putBoolean("SP_KEY_SHOWED_WELCOME", true)
        val overlay = openMainPage().get().findViewById<View>(R.id.layout_welcome)
        assertEquals(View.VISIBLE, overlay.visibility)
        // Once the welcome has been shown before, the overlay hides on its own within 1 s.
        idleFor(1000)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun pageLoadErrorShowsRetryDialogThatReloadsButSubResourceErrorDoesNot() {
        val page = openMainPage().get()
        val client = shadowOf(page.webView).webViewClient
        // A sub-resource error, even with a null error, shows no dialog.
        client.onReceivedError(page.webView, request(mainFrame = false), null)
        idleFor(1000)
        assertNull(ShadowDialog.getLatestDialog())

        val lookupFailed = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        client.onReceivedError(page.webView, request(mainFrame = true), lookupFailed)
        idleFor(1000)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button reloads exactly once and closes the dialog.
        assertEquals(1, shadowOf(page.webView).reloadInvocations)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun telLinkOpensDialerAndIsNotLoaded() {
        val page = openMainPage().get()
        val dial = Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"))
        // A dialer is registered so the tel intent resolves.
        shadowOf(page.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" }
        })
        val client = shadowOf(page.webView).webViewClient

        // Returning true keeps tel links out of the WebView and hands them to the dialer.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:10086"))
        assertEquals(Uri.parse("tel:10086"), shadowOf(page).nextStartedActivity.data)
        // Ordinary page URLs stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "$MAIN_URL#/next"))
    }

    @Test
    fun backKeyGoesToPageHandlerThenHistoryThenExitsOnSecondPress() {
        val page = openMainPage().get()
        // While the page has a back handler, the key goes to it and not to history.
        page.webView.callAsync("onBackPressed")
        page.onBackPressed()
        idle()
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("window.cb(\"\")"))
        assertEquals(0, shadowOf(page.webView).goBackInvocations)

        // Removing the handler lets the back key fall through to WebView history.
        page.webView.callSync("cleanBackPressed")
        shadowOf(page.webView).setCanGoBack(true)
        page.onBackPressed()
        assertEquals(1, shadowOf(page.webView).goBackInvocations)

        shadowOf(page.webView).setCanGoBack(false)
        // With no history, the first press only warns and the second one finishes the page.
        page.onBackPressed()
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun networkAndLifecycleChangesReachThePage() {
        val controller = openMainPage()
        val web = shadowOf(controller.get().webView)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callbacks = shadowOf(connectivity).networkCallbacks

        // Losing the network sends '1' to the page, and regaining it sends '0'.
        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertEquals("javascript:window.networkStatusChanged('1')", web.lastEvaluatedJavascript)
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertEquals("javascript:window.networkStatusChanged('0')", web.lastEvaluatedJavascript)

        // Stopping and starting the activity tells the page appPause and then appResume.
        controller.pause().stop()
        assertTrue(web.lastEvaluatedJavascript.contains("appPause"))
        controller.start()
        assertTrue(web.lastEvaluatedJavascript.contains("appResume"))
    }
}
