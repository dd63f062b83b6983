/*
 * Builds a new JSON object for the log dispatcher on each build call: a copy of the fixed extras
 * plus the owning engine's configured appId.
 */
package app.telemetry;

import org.json.JSONObject;

import app.logger.LogDispatcher;

public class AppExtrasSupplier implements LogDispatcher.DataSupplier {
    public final EventEngine owner;
    public final JSONObject extras;

    @Override
    public Object build() {
        JSONObject extrasObj = new JSONObject();
        JsonUtils.copy(extras, extrasObj);
        // appId is put into the new object, not into extras; any failure here is swallowed, so
        // build still returns the copied extras without appId.
        try {
            extrasObj.put("appId", owner.config.appId);
        } catch (Throwable ignored) {

        }
        return extrasObj;
    }

    public AppExtrasSupplier(EventEngine owner, JSONObject extras) {
        this.owner = owner;
        this.extras = extras;
    }
}
