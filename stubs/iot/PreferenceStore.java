/*
 * Plain stand-in for the IoT SDK's preference store (not served): the SDK's own settings are not
 * here, so a lookup gives the caller's default.
 */
package iot;

public class PreferenceStore {
    public static String get(String key, String defaultValue) {
        return defaultValue;
    }
}
