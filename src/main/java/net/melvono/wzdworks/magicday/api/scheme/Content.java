/*
 * Wraps one content JSON object, with nested Page and Event wrappers for its pages and events
 * arrays, reading fields on demand rather than parsing them up front. Titles and source texts are
 * stored as nested objects and passed to MalangAPI.getString. Plain fields go through getProperty,
 * which returns null for absent or JSON-null keys. getPages and getEvents build new wrapper lists
 * on every call.
 */
package net.melvono.wzdworks.magicday.api.scheme;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.api.MalangAPI;

public class Content {
    private JsonObject mJsonObject;

    public Content(JsonObject jsonObject) {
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

    /**
     * getAsJsonObject returns null when the key is absent, and that null is passed on to
     * MalangAPI.getString; the other text getters work the same way.
     */
    public String getTitle() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("title"));
    }

    public String getIntroTitle() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("intro_title"));
    }

    public String getSubTitle() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("subtitle"));
    }

    public String getSourceText() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("main_image_link_source_text"));
    }

    public String getPageSourceText() {
        return MalangAPI.getString(mJsonObject.getAsJsonObject("image_link_source_text"));
    }

    /**
     * True whenever a score key exists, even if its value is JSON null.
     */
    public boolean isToday() {
        return has("score");
    }

    public List<Page> getPages() {
        List<Page> list = new ArrayList<>();
        // Unlike getEvents, this has no null check, so content without a pages array throws; each
        // element must be an object.
        JsonArray array = mJsonObject.getAsJsonArray("pages");
        for (JsonElement element : array) {
            JsonObject jsonObject = element.getAsJsonObject();
            Page page = new Page(jsonObject);
            list.add(page);
        }
        return list;
    }

    public List<Event> getEvents() {
        List<Event> list = new ArrayList<>();
        // When there is no events array, the result is an empty list.
        if (mJsonObject.getAsJsonArray("events") != null) {
            JsonArray array = mJsonObject.getAsJsonArray("events");
            for (JsonElement element : array) {
                JsonObject jsonObject = element.getAsJsonObject();
                Content.Event event = new Event(jsonObject);
                list.add(event);
            }
        }
        return list;
    }

    /**
     * Wraps one element of the pages array, with the same null rules for getProperty as Content.
     */
    public static class Page {
        private JsonObject mJsonObject;

        public Page(JsonObject jsonObject) {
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

        public String getText() {
            return MalangAPI.getString(mJsonObject.getAsJsonObject("text"));
        }

        public String getSourceText() {
            return MalangAPI.getString(mJsonObject.getAsJsonObject("image_link_source_text"));
        }
    }

    public static class Event {
        private JsonObject mJsonObject;

        public Event(JsonObject jsonObject) {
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
    }
}
