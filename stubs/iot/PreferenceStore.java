/*
 * Plain stand-in for the IoT SDK's preference store (not served): values by key, in memory.
 */
package iot;

import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {
    private static final Map<String, String> values = new HashMap<>();

    public static String get(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
