package com.belralor.dispatch

import android.widget.Button
import org.robolectric.RuntimeEnvironment
import app.dispatch.utils.MmkvStore
import cn.jpush.android.api.JPushInterface
import com.belralor.dispatch.web.DWebViewActivity
import com.belralor.dispatch.web.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartPageTest {
    @After
    fun tearDown() = resetApp()

    private fun popupButton(id: Int) =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<Button>(id)

    @Test
    fun firstStartAsksConsentThenOpensMainPage() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.isShowing)

        popupButton(R.id.btn_agree).performClick()

        assertTrue(MmkvStore.getBoolean("key_agree_privacy", false))
        assertTrue(JPushInterface.getRegistrationID(welcome).isNotEmpty())
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(DWebViewActivity::class.java.name, next.component!!.className)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_page_url), next.getStringExtra("url"))
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun disagreeFinishesEveryActivity() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        popupButton(R.id.btn_disagree).performClick()

        assertFalse(MmkvStore.getBoolean("key_agree_privacy", false))
        assertNull(shadowOf(welcome).nextStartedActivity)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun startAfterConsentGoesStraightOn() {
        MmkvStore.put("key_agree_privacy", true)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        assertEquals(DWebViewActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
    }
}
