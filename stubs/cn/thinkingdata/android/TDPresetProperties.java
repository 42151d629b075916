// Stand-in for the ThinkingData preset properties (cn.thinkingdata.android.TDPresetProperties): the
// device's properties, read from the system when asked for.
package cn.thinkingdata.android;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TDPresetProperties {
    private final Context context;

    TDPresetProperties(Context context) {
        this.context = context;
    }

    /**
     * Fills only these keys in this stub; ThinkingData's preset properties also hold items such as
     * app version and network type.
     */
    public JSONObject toEventPresetProperties() {
        JSONObject properties = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            properties.put("#os", "Android");
            properties.put("#os_version", Build.VERSION.RELEASE);
            properties.put("#device_model", Build.MODEL);
            properties.put("#manufacturer", Build.MANUFACTURER);
            properties.put("#screen_width", metrics.widthPixels);
            properties.put("#screen_height", metrics.heightPixels);
            properties.put("#system_language", Locale.getDefault().getLanguage());
            properties.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
