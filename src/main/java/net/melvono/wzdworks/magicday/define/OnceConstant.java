/*
 * Holds process-wide mutable state that code reads and writes directly: the current tab index, the
 * selected date, fixed-size long arrays, flags, the current alarm type and two Context references.
 */
package net.melvono.wzdworks.magicday.define;

import android.content.Context;

public class OnceConstant {

    /**
     * Starts at 0, which is FRAGMENT_TODAY.
     */
    public static int sCurrentFragmentIndex = 0;

    public final static int FRAGMENT_TODAY = 0;
    public final static int FRAGMENT_CALENDAR = 1;
    public final static int FRAGMENT_MENSESINFO = 2;
    public final static int FRAGMENT_NEWS = 3;
    public final static int FRAGMENT_SETTING = 4;

    public static int sSelectedYear = 0;
    public static int sSelectedMonth = 0;
    public static int sSelectedDay = 0;

    /**
     * Each array has 50 slots, so an index of 50 or above throws ArrayIndexOutOfBoundsException.
     */
    public static long[] _expectHistory = new long[50];
    public static long[] _expectOvulation = new long[50];
    public static long[] _realOvulation = new long[50];

    public static boolean sIsShowPopup = false;
    public static boolean sIsOpenContraceptiveList = false;
    public static boolean sIsChinaVersion = false;
    public static String sOpenObjectId = "";

    /**
     * The value -1 lies outside MaExtraDefine's ALARM_TYPE_* range of 0 to 8, so it matches no
     * alarm type.
     */
    public static int sAlarmType = -1;
    public static Context sContext;
    public static Context sMainTapContext;

    // Cloud Sync 중인지 아닌지 판별
    public static boolean sDoingSyncData = false;
}
