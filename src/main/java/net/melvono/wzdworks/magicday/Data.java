package net.melvono.wzdworks.magicday;

import net.melvono.wzdworks.magicday.data.CalendarData;

/**
 * The older screens' name for one row of the wzd_magicday table: an entry of a type (0 love,
 * 1 drug, 2 memo) on a date (epoch milliseconds) with a comment.
 */
public class Data extends CalendarData {
}
