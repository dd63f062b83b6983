/*
 * Writes log events to the Android log under the "AppLog" tag and picks the priority from the
 * event level. On construction it logs one level-0 message reporting the launcher's debug flag.
 */
package app.telemetry;

import android.util.Log;

import app.logger.LogInfo;
import app.logger.LogWriter;

public class ConsoleLogger implements LogWriter {
    public ConsoleLogger(CoroutineLauncher launcher) {
        log(LogInfo.builder()
                .appId(launcher.appId)
                .level(0)
                .thread(Thread.currentThread().getName())
                .message("Console logger debug is:" + launcher.debug)
                .build());
    }

    @Override
    public void log(LogInfo event) {
        // Level 1 maps to info, 2 to warn, and 3 or 4 to error; 0 and any other value, including
        // negatives, fall back to debug.
        int level = event.getLevel();
        if (level == 1) {
            Log.i("AppLog", event.toLogString());
        } else if (level == 2) {
            Log.w("AppLog", event.toLogString());
        } else if (level == 3 || level == 4) {
            Log.e("AppLog", event.toLogString());
        } else {
            Log.d("AppLog", event.toLogString());
        }
    }
}
