// Stand-in for the chat plugin SDK (not served by any registry): a chat channel as the plugin's REST API
// sends it (filled by Gson): its working type ("always", "never" or by time ranges), UTC offset and ranges.
package com.dordavel.channel.plugin.android.model.rest;

import java.util.List;

public class Channel {
    private String workingType;
    private int utcOffsetMinutes;
    private List<TimeRange> workingTimeRanges;

    public String getWorkingType() {
        return workingType;
    }

    public int getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }

    public List<TimeRange> getWorkingTimeRanges() {
        return workingTimeRanges;
    }

    public boolean hasValidWorkingTime() {
        return workingTimeRanges != null && !workingTimeRanges.isEmpty();
    }
}
