/*
 * Plain stand-in for the IoT SDK (not served): init logs the configuration when debugging; the
 * SDK's reporting server is not here.
 */
package iot;

import android.content.Context;
import android.util.Log;

public class IotSdk {
    private static boolean debug;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void init(Context context, IotConfig iotConfig) {
        if (debug) {
            Log.d("IotSdk", "init appId=" + iotConfig.appId + " platform=" + iotConfig.platform + " host=" + iotConfig.host);
        }
    }
}
