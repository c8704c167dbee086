/*
 * Wraps one banner JSON object and offers raw field access plus four named text fields. Each named
 * getter reads a nested object under its key and turns it into a string with MalangAPI.getString.
 */
package net.melvono.wzdworks.magicday.view.today;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.melvono.wzdworks.magicday.api.MalangAPI;

public class BannerListData {

    private JsonObject mJsonObject;

    public BannerListData(JsonObject jsonObject) {
        mJsonObject = jsonObject;
    }

    /**
     * Returns null for a missing key or JSON null; any other value goes through getAsString.
     */
    public String getProperty(String key) {
        JsonElement element = mJsonObject.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.getAsString();
    }

    public JsonElement get(String key) {
        return mJsonObject.get(key);
    }

    public boolean has(String key) {
        return mJsonObject.has(key);
    }

    public String getImageLink() {
        // getAsJsonObject returns null for a missing key and throws when the value is not a JSON
        // object.
        return MalangAPI.getString(mJsonObject.getAsJsonObject("image_link"));
    }

    public String getTitle() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("title"));
    }

    public String getImageSourceLink() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("image_source_link"));
    }

    public String getIsDraft() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("isDraft"));
    }

}
