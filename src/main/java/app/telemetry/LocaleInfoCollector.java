/*
 * Gathers locale and time zone facts into a JSON object as the collector named "Locale". It
 * records the configuration language, the default country, the default zone's ID, the raw offset
 * in whole hours, and the current offset in seconds.
 */
package app.telemetry;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleInfoCollector extends BaseCollector {
    public final Context context;

    public LocaleInfoCollector(Context context) {
        super(true, true);
        this.context = context;
    }


    @Override
    public String getName() {
        return "Locale";
    }


    @Override
    public boolean collect(JSONObject object) throws JSONException {
        EventEngine.putString(object, "language", context.getResources().getConfiguration().locale.getLanguage());
        // Raw offset in whole hours, clamped to [-12, 12]
        int calculatedTimeZone = TimeZone.getDefault().getRawOffset() / 3600000;
        // Integer division truncates toward zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives
        // -3; larger offsets such as +13 or +14 are clamped to 12.
        if (calculatedTimeZone < -12) {
            calculatedTimeZone = -12;
        }
        if (calculatedTimeZone > 12) {
            calculatedTimeZone = 12;
        }
        object.put("timezone", calculatedTimeZone);
        EventEngine.putString(object, "region", Locale.getDefault().getCountry());
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        EventEngine.putString(object, "tz_name", timeZone.getID());
        // getOffset includes any daylight saving in effect now, so a +1 hour zone during summer
        // time gives 7200 seconds.
        object.put("tz_offset", timeZone.getOffset(System.currentTimeMillis()) / 1000);
        // Always returns true; a JSONException from put propagates to the caller instead.
        return true;
    }
}
