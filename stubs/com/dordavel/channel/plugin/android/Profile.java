// Stand-in for the Channel chat plugin (not served by any registry): the chat service cannot be reached, so boot never succeeds.
package com.dordavel.channel.plugin.android;

import java.util.HashMap;
import java.util.Map;

public class Profile {
    private final Map<String, Object> values = new HashMap<>();

    public static Profile create() { return new Profile(); }

    public Profile setName(String value) { values.put("name", value); return this; }
    public Profile setEmail(String value) { values.put("email", value); return this; }
    public Profile setMobileNumber(String value) { values.put("mobileNumber", value); return this; }
    public Profile setProperty(String key, Object value) { values.put(key, value); return this; }
}
