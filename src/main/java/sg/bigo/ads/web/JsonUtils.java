/*
 * Lenient readers for JSONObject values. Each returns a default when the object is null, the key
 * is empty or missing, or the value cannot be converted, and each accepts numbers, booleans or
 * their string forms. Parameter order differs between the readers.
 */
package sg.bigo.ads.web;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class JsonUtils {
    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }
        // Numbers count as true when their int part is nonzero, so 2.7 gives true and 0.5 gives
        // false.
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        // Other values go through their text, so JSONObject.NULL becomes "null" and "yes" gives
        // false; only "1" and "true" in any case give true.
        String text = String.valueOf(value);
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        return "1".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text);
    }

    /**
     * No default parameter: a missing or unparsable value gives 0.0f.
     */
    public static float getFloat(String key, JSONObject json) {
        if (json == null || TextUtils.isEmpty(key) || !json.has(key)) {
            return 0.0f;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return Float.parseFloat(String.valueOf(value));
        } catch (Throwable ignored) {
            return 0.0f;
        }
    }

    public static int getInt(int defaultValue, String key, JSONObject json) {
        if (json == null || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }
        Object value = json.opt(key);
        // Numbers are truncated, so 3.9 gives 3, but the string "3.9" fails parseInt and gives the
        // default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    // Reads "s_json" as an object or as a JSON string and keeps its non-empty string values.
    public static HashMap<String, String> getStringMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null && json.has("s_json")) {
            JSONObject nested = json.optJSONObject("s_json");
            // optJSONObject gives null when "s_json" holds a string, so that string is parsed
            // here; a parse failure leaves nested null and an empty map.
            if (nested == null) {
                String raw = getString(json, "s_json", "");
                if (!TextUtils.isEmpty(raw)) {
                    try {
                        nested = new JSONObject(raw);
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (nested == null) {
                return map;
            }
            Iterator<String> keys = nested.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and other non-string values into their text; empty
                // values are skipped.
                String value = nested.optString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || TextUtils.isEmpty(key) || !json.has(key)) {
            return defaultValue;
        }
        Object value = json.opt(key);
        // An explicit JSON null gives the default rather than the text "null".
        return (value == null || value == JSONObject.NULL) ? defaultValue : String.valueOf(value);
    }
}
