/*
 * Decides whether a channel is inside its working hours and how many minutes remain until it next
 * opens, from a millisecond timestamp. getMinutesLeftToWork handles the null, "always", "never"
 * and no-valid-time cases first. Otherwise it shifts the timestamp into the channel's local time
 * and derives a Monday-based weekday and a minute of the day. It then asks each time range for its
 * distance and keeps the smallest, with -1 meaning no opening.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;

import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.TimeRange;
import com.annimon.stream.Stream;

import java.util.Calendar;
import java.util.SimpleTimeZone;

public class ChannelUtils {

    public static boolean isChannelPluginActivity(Context context) {
        return context instanceof BaseActivity2;
    }

    public static boolean isWorking(Channel channel, Long timestamp) {
        // Only 0 counts as working, because -1 stands for never or unknown.
        return getMinutesLeftToWork(channel, timestamp) == 0;
    }

    public static int getMinutesLeftToWork(final Channel channel, final Long timestamp) {
        // A null or zero timestamp gives -1, the same result as a channel that never works.
        if (null == channel || timestamp == null  || timestamp == 0) {
            return -1;
        }
        if ("always".equals(channel.getWorkingType())) {
            return 0;
        } else if ("never".equals(channel.getWorkingType())) {
            return -1;
        }
        // A channel with no valid working time is treated as always open.
        if (!channel.hasValidWorkingTime()) {
            return 0;
        }

        // Adding the offset and then reading a UTC calendar yields the channel's local clock
        // fields, whatever the device time zone is.
        long time = timestamp + channel.getUtcOffsetMinutes() * MINUTES_TO_MILLISECONDS;

        Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0, "UTC"));
        calendar.setTimeInMillis(time);

        // Calendar numbers Sunday as 1, so adding 5 modulo 7 maps Monday to 0 and Sunday to 6.
        int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % WEEK_COUNT;
        int minutesOfDay = 60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);

        // A null or empty range list, or only day-less ranges (MAX_VALUE), ends as -1.
        return Stream.ofNullable(channel.getWorkingTimeRanges())
            .map(rng -> getRemainingMinuteForTimeRange(rng, weekday, minutesOfDay))
            .min(Integer::compareTo)
            .map(minute -> minute == Integer.MAX_VALUE ? -1 : minute)
            .orElse(-1);
    }

    /**
     * Calculate remaining minutes to start working hours.
     * If its working hours, return 0.
     * @return If no working hours, return Integer.MAX_VALUE.
     */
    private static int getRemainingMinuteForTimeRange(TimeRange range, int weekday, int minutesOfDay) {
        return Stream.ofNullable(range.getDayOfWeeks())
            .map(dayOfWeek -> {
                // This is the number of days ahead of today, from 0 to 6.
                int day = (dayOfWeek.getIndex() - weekday + WEEK_COUNT) % WEEK_COUNT;
                // Example: today is Monday (0) at 600 minutes. A Monday range from 540 to 1020
                // gives 0, since both ends are inclusive. A Tuesday range from 540 gives
                // 1440+540-600=1380. A Monday range when the time is 1100 gives
                // (540-1100+10080)%10080=9520, which is next week.
                return (day == 0) && range.getFrom() <= minutesOfDay && minutesOfDay <= range.getTo()
                    ? 0
                    : (day * DAY_IN_MINUTES + range.getFrom() - minutesOfDay + WEEK_IN_MINUTES) % WEEK_IN_MINUTES;
            })
            .min(Integer::compareTo)
            .orElse(Integer.MAX_VALUE);
    }

    private static final long MINUTES_TO_MILLISECONDS = 1 * 60 * 1000L;
    private static final int DAY_IN_MINUTES = 24 * 60;
    private static final int WEEK_COUNT = 7;
    private static final int WEEK_IN_MINUTES = WEEK_COUNT * DAY_IN_MINUTES;

}
