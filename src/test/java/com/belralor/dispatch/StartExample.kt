package com.belralor.dispatch

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wendu.dsbridge.DWebView

/**
 * The app's start as a device does it (README's start command; a plain test run skips it): starts
 * the launcher activity, follows each activity that one starts, taps "agree" where the start page
 * asks, and prints what each screen shows and what the main page loads.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            idle()
            println("== ${screen.simpleName}")
            show(activity.window.decorView)
            val popup = shadowOf(app).latestPopupWindow
            if (popup != null && popup.isShowing) {
                println("-- popup")
                show(popup.contentView)
                val agree = popup.contentView.findViewById<TextView>(R.id.btn_agree)
                println("-- tap \"${agree.text}\"")
                agree.performClick()
                idle()
            }
            activity.window.decorView.findViewById<DWebView>(R.id.webview)?.let {
                println("-- loads ${shadowOf(it).lastLoadedUrl}")
            }
            println("-- finishing: ${activity.isFinishing}")
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(view: View, depth: Int = 0) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + view.javaClass.simpleName + " " + id + text)
        if (view is ViewGroup && view !is DWebView) (0 until view.childCount).forEach { show(view.getChildAt(it), depth + 1) }
    }
}
