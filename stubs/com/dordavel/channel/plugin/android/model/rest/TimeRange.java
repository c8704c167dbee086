// Stand-in for the chat plugin SDK (not served by any registry): the working hours of a channel on some days
// of the week, in minutes of the day (from, to).
package com.dordavel.channel.plugin.android.model.rest;

import java.util.List;

public class TimeRange {
    public enum DayOfWeek {
        mon, tue, wed, thu, fri, sat, sun;

        public int getIndex() {
            return ordinal();
        }
    }

    private List<DayOfWeek> dayOfWeeks;
    private int from;
    private int to;

    public List<DayOfWeek> getDayOfWeeks() {
        return dayOfWeeks;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
