/*
 * Wraps one contraceptive tip JSON object with raw field access plus title, message and link
 * getters, each reading a nested object converted by MalangAPI.getString.
 */
package net.melvono.wzdworks.magicday.view.today;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.melvono.wzdworks.magicday.api.MalangAPI;

public class ContraceptiveTipData {

    private JsonObject mJsonObject;

    public ContraceptiveTipData(JsonObject jsonObject) {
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

    public String getTitle() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("title"));
    }

    public String getMessage() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("message"));
    }

    public String getSourceLink() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("link"));
    }

}
