/*
 * Wraps one news JSON object. getProperty returns null for absent or JSON-null keys, while the
 * title, image and link getters catch any failure, such as a missing key, and return an empty
 * string.
 */
package net.melvono.wzdworks.magicday.api.scheme;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class News {
    private JsonObject mJsonObject;

    public News(JsonObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public String getProperty(String name) {
        JsonElement element = mJsonObject.get(name);

        if (element == null || element.isJsonNull()) {
            return null;
        } else {
            return element.getAsString();
        }
    }

    public JsonElement get(String name) {
        return mJsonObject.get(name);
    }

    public boolean has(String name) {
        return mJsonObject.has(name);
    }

    public String getTitle() {
        // A missing title makes get return null, the call throws, and the catch returns an empty
        // string; image and link work the same way.
        try {
            return mJsonObject.get("title").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getImageUrl() {
        try {
            return mJsonObject.get("image").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getLinkUrl() {
        try {
            return mJsonObject.get("link").getAsString();
        } catch (Exception e) {
            return "";
        }
    }
}
