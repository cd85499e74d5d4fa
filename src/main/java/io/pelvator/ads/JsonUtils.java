package io.pelvator.ads;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtils {

    /**
     * A safe version of JSONArray constructor that handles null input.
     *
     * @param list List of items to convert to JSONArray
     * @return JSONArray with the list items, or null if list is null or empty
     */
    public static JSONArray toJsonArray(List list) {
        JSONArray jsonArray = null;
        try {
            if (list != null && !list.isEmpty()) {
                jsonArray = new JSONArray();
                for (Object item : list) {
                    jsonArray.put(item);
                }
                return jsonArray;
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
        // If put throws partway through, the partly filled array is returned rather than null.
        return jsonArray;
    }
    /**
     * Adds the array only when the key is non-empty and the array has elements, so the object gets
     * no empty entries. A null object or a failing put is silently ignored.
     */
    public static void putJsonArray(JSONObject jsonObject, String key, JSONArray array) {
        try {
            if (TextUtils.isEmpty(key) || array == null || array.length() == 0) {
                return;
            }
            jsonObject.put(key, array);
        } catch (Throwable throwable) {
            // Ignore any failure
        }
    }
}
