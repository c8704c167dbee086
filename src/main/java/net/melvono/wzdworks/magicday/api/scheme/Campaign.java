/*
 * Wraps one campaign JSON object and reads fields from it on demand. getProperty returns null when
 * a key is absent or JSON null.
 */
package net.melvono.wzdworks.magicday.api.scheme;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Campaign {
    private JsonObject mJsonObject;

    public Campaign(JsonObject jsonObject) {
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

    public String getImageLink() {
        return getProperty("image_link");
    }

    public String getExternalLink() {
        return getProperty("external_link");
    }

    /**
     * get returns null for a missing key, so dayLimit must be present and numeric; totalLimit
     * below has the same rule.
     */
    public int getDayLimit() {
        return get("dayLimit").getAsInt();
    }

    public int getTotalLimit() {
        return get("totalLimit").getAsInt();
    }
}
