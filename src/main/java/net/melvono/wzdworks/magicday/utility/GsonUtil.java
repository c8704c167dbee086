/*
 * Sends every conversion through one lazily built Gson created with serializeNulls, so null fields
 * are written as JSON nulls; the JSONObject overload first turns the object back into text.
 */
package net.melvono.wzdworks.magicday.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class GsonUtil {

    private static Gson gson = null;

    private GsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getInstance().fromJson(json, classOfT);
    }

    public static <T> T fromJson(JSONObject json, Class<T> classOfT) {
        return getInstance().fromJson(json.toString(), classOfT);
    }

    public static String toJson(Object src) {
        return getInstance().toJson(src);
    }

    public static Gson getInstance() {
        if (gson == null) {
            gson = new GsonBuilder().serializeNulls().create();
        }
        return gson;
    }
}
