package ly.warp.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers that build JSON objects from strings.
 */
public class WarpJSONParser {

    /**
     * Parses a string holding a JSON object; returns null when the string is not one.
     */
    public static JSONObject getJSONFromString(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            WarpUtils.warn("Failed parsing JSON string", e);
            // Callers must check for null. The parse error is logged at warn level even when DEBUG
            // is false.
            return null;
        }
    }

    /**
     * Returns a JSON object holding the single pair key: value (no pair when value is null).
     */
    public static JSONObject createJSONObjectFromString(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, which leaves the object empty.
            json.put(key, value);
        } catch (JSONException e) {
            WarpUtils.warn("Failed creating JSON object", e);
        }
        // The result is never null, even when put failed.
        return json;
    }
}
