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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postFrameCallback(view, runnable);
        } else {
            view.postDelayed(runnable, 16L);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void postFrameCallback(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    // Extracts bits 8..15 of the value.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int highByte(int value) {
        // For example 0x1234 gives 0x12. Bits above 15 are dropped, so the result is always 0..255.
        return (value & 0xFF00) >> 8;
    }
}
