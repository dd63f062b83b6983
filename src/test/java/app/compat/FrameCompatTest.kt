package app.compat

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FrameCompatTest {
    @Test
    fun postOnNextFrameRunsOnTheNextFrame() {
        val view = Robolectric.buildActivity(Activity::class.java).setup().get().window.decorView
        // Start-up work is drained so the only pending post is the one under test.
        shadowOf(Looper.getMainLooper()).idle()
        var ran = false
        FrameCompat.postOnNextFrame(view) { ran = true }
        // The block must not run at once, inside postOnNextFrame.
        assertFalse(ran)
        // 20 ms covers one 60 Hz frame of about 16.7 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue(ran)
    }

    @Test
    fun highByteOfKeepsBits8To15() {
        assertEquals(0x12, FrameCompat.highByteOf(0x1234))
        // 0x7F12ABCD shifted right by 8 is 0x7F12AB, whose low byte is 0xAB.
        assertEquals(0xAB, FrameCompat.highByteOf(0x7F12ABCD))
    }
}
