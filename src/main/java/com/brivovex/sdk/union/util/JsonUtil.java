/*
 * Turns a string-keyed HashMap into an org.json JSONObject, and toJsonString prints that object; a
 * null map yields an empty object, printed as {}.
 */
package com.brivovex.sdk.union.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * A key whose value is null is left out, as org.json does.
     */
    public static JSONObject mapToJson(HashMap<String, Object> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // When put rejects an entry, it is logged and skipped, so one bad value does not
                // drop the remaining entries.
                e.printStackTrace();
            }
        }
        return json;
    }

    public static String toJsonString(HashMap<String, Object> map) {
        return mapToJson(map).toString();
    }
}
