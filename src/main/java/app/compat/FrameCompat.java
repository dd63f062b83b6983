package app.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Helpers that pick a frame-timed post depending on the platform level.
 */
public class FrameCompat {
    public static int highByteOf(int value) {
        return highByte(value);
    }

    public static void postOnNextFrame(View view, Runnable runnable) {
        // Below API 16 there is no animation-frame post, so a 16 ms delay stands in for roughly
        // one frame at 60 Hz.
        if (Build.VERSION.SDK_INT >= 16) {
            postFrameCallback(view, runnable);
        } else {
            view.postDelayed(runnable, 16L);
        }
    }

    @TargetApi(16)
    public static void postFrameCallback(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    // Extracts bits 8..15 of the value.
    @TargetApi(11)
    public static int highByte(int value) {
        // 65280 is 0xFF00; for example 0x1234 gives 0x12. Bits above 15 are dropped, so the result
        // is always 0..255.
        return (value & 65280) >> 8;
    }
}
