// Stand-in for Google Analytics (not served by any registry): builders of hit parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Setters store String.valueOf of each value under a hit key; build copies the map. Here set is
 * package-private, unlike Google Analytics, where it is public.
 */
public class HitBuilders {
    static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> map = new HashMap<>();

        @SuppressWarnings("unchecked")
        T set(String key, Object value) {
            map.put(key, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { set("&t", "event"); }
        public EventBuilder setCategory(String category) { return set("&ec", category); }
        public EventBuilder setAction(String action) { return set("&ea", action); }
        public EventBuilder setLabel(String label) { return set("&el", label); }
        public EventBuilder setValue(long value) { return set("&ev", value); }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() { set("&t", "timing"); }
        public TimingBuilder setCategory(String category) { return set("&utc", category); }
        public TimingBuilder setValue(long value) { return set("&utt", value); }
        public TimingBuilder setVariable(String variable) { return set("&utv", variable); }
        public TimingBuilder setLabel(String label) { return set("&utl", label); }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() { set("&t", "screenview"); }
    }
}
