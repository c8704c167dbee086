/*
 * Wraps the user JSON object and reads and writes its fields in place. setProperty adds to the
 * same object that getJsonObject returns, so anyone holding that object sees the change. likes and
 * events are arrays of IDs, matched by string comparison.
 */
package net.melvono.wzdworks.magicday.api.scheme;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class User {
    private JsonObject mJsonObject;

    public User(JsonObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public JsonObject getJsonObject() {
        return mJsonObject;
    }

    public String getProperty(String name) {
        JsonElement element = mJsonObject.get(name);

        if (element == null || element.isJsonNull()) {
            return null;
        } else {
            return element.getAsString();
        }
    }

    /**
     * Gson's add replaces any existing value for the same key; the other overloads do the same.
     */
    public void setProperty(String key, JsonElement element) {
        mJsonObject.add(key, element);
    }

    public void setProperty(String key, String element) {
        mJsonObject.addProperty(key, element);
    }

    public void setProperty(String key, int element) {
        mJsonObject.addProperty(key, element);
    }

    /**
     * The concatenation turns a missing or JSON-null _id into the string "null", never a Java
     * null; email and username behave the same way.
     */
    public String getId() {
        return "" + getProperty("_id");
    }

    public String getEmail() {
        return "" + getProperty("email");
    }

    public String getUsername() {
        return "" + getProperty("username");
    }

    /**
     * Linear scan in which each entry must be a JSON primitive so getAsString works; a missing
     * likes key gives false, and isEvent follows the same rules for events.
     */
    public boolean isLiked(String id) {
        JsonElement likesElement = get("likes");
        if (likesElement != null) {
            JsonArray likes = likesElement.getAsJsonArray();
            for (JsonElement like : likes) {
                if (like.getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEvent(String id) {
        JsonElement eventsElement = get("events");
        if (eventsElement != null) {
            JsonArray events = eventsElement.getAsJsonArray();
            for (JsonElement event : events) {
                if (event.getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the size of the likes array, or 0 when the key is absent.
     */
    public int isLikedCount() {
        JsonElement likesElement = get("likes");
        if (likesElement != null) {
            JsonArray likes = likesElement.getAsJsonArray();
            return likes.size();
        }
        return 0;
    }

    public JsonElement get(String name) {
        return mJsonObject.get(name);
    }

    public boolean has(String name) {
        return mJsonObject.has(name);
    }
}
