/*
 * Describes a failed network request as a monitor event for the "network_service" service,
 * carrying an error code, a message, a duration and a URL. fillParams adds only the code and
 * message to a caller's params object. getUrlPath strips the query string, and toJson hands
 * serialisation of the whole event to JsonUtils.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkErrorEvent implements MonitorEvent {
    public Integer errorCode;
    public String errorMessage;
    public long duration;
    public String url;

    // The URL without its query string
    @Override
    public final String getUrlPath() {
        String urlPath = this.url;
        if (urlPath != null) {
            // With no '?', the cut point is the full length, so "/api/items?page=2" yields
            // "/api/items" and "/api/items" comes back unchanged; a null url gives "".
            int indexOf = urlPath.indexOf("?");
            if (indexOf < 0) {
                indexOf = urlPath.length();
            }
            String substring = urlPath.substring(0, indexOf);
            if (substring != null) {
                return substring;
            }
        }
        return "";
    }

    @Override
    public final void fillParams(JSONObject params) throws JSONException {
        // A null errorCode or errorMessage makes JSONObject.put remove that key rather than store
        // it.
        params.put("err_code", this.errorCode);
        params.put("err_message", this.errorMessage);
    }

    @Override
    public final JSONObject toJson() {
        return JsonUtils.toJson(this);
    }

    @Override
    public final String getServiceName() {
        return "network_service";
    }

    @Override
    public final Object getDuration() {
        return this.duration;
    }
}
