/*
 * Names the string keys under which the app's settings and user state are looked up. They are
 * grouped by topic: menses term and cycle, lock screen, user profile, first-run and sign-in flags,
 * account details, per-day alarm settings, and sync and purchase records. A few int constants give
 * the allowed values of the two alarm text-type settings. Keys work only through their exact text,
 * so editing a literal makes lookups miss anything recorded under the old one.
 */
package net.melvono.wzdworks.magicday.define;

public class MaPreferenceDefine {
    public final static String MENSES_TERM = "menses_term";
    public final static String MENSES_CYCLE = "menses_cycle";

    public final static String LOCK_SCREEN_ON = "lock_screen_on";
    public final static String LOCK_SCREEN_PASSWORD = "lock_screen_password";

    public final static String PUSH_NOTIFICATION_LOCK_ON = "push_notification_lock_on";
    public static final String USER_WEEK_START_DAY = "user_week_start_day";

    /**
     * The literal is the bare word "prepare", not the constant's name.
     */
    public final static String USER_IS_PREPARE_PREGNANCY = "prepare";
    public final static String USER_IS_WOMEN = "is_women";
    public static final String USER_BIRTH_YEAR = "birth_year";
    public static final String USER_MEASURE_WEIGHT = "measure_weight";
    public static final String USER_SHARE_MAGAZINE = "share_magazine";
    /**
     * Each *_LOCAL key is its counterpart's literal plus "_local". That gives five pairs (prepare,
     * is_women, birth_year, measure_weight, share_magazine) that can hold two separate values side
     * by side.
     */
    public static final String USER_IS_PREPARE_PREGNANCY_LOCAL = "prepare_local";
    public static final String USER_IS_WOMEN_LOCAL = "is_women_local";
    public static final String USER_BIRTH_YEAR_LOCAL = "birth_year_local";
    public static final String USER_MEASURE_WEIGHT_LOCAL = "measure_weight_local";
    public static final String USER_SHARE_MAGAZINE_LOCAL = "share_magazine_local";
    /**
     * Each first-run marker is its own key, so each step is checked and set independently of the
     * others.
     */
    public static final String FIRST_INPUT_PERIOD_LIST = "first_input_period_list";
    public static final String FIRST_INPUT_USER_INFO = "first_input_user_info";
    public static final String FIRST_INPUT_PERIOD_INFO = "first_input_period_info";
    public static final String FIRST_APP_EXECUTE = "first_app_execute";

    public final static String ACCOUNT_ID = "account_id";
    public final static String ACCOUNT_PASSWORD = "account_password";
    public final static String ACCOUNT_TYPE = "account_type";

    /**
     * Unlike the snake_case keys around them, these four literals are capitalized words, and one
     * of them contains a "+" sign.
     */
    public final static String ACCOUNT_TYPE_EMAIL = "Email";
    public final static String ACCOUNT_TYPE_FACEBOOK = "Facebook";
    public final static String ACCOUNT_TYPE_GOOGLE_PLUS = "Google+";
    public final static String ACCOUNT_TYPE_WEIBO = "Weibo";
    public static final String DATE_FORMAT = "date_format";

    public static final String IS_DONE_AGREE_TERMS = "is_done_agree_terms";
    public static final String IS_DONE_SIGN_UP = "is_done_sign_up";
    public static final String IS_DONE_LOGIN = "is_done_login";
    public static final String IS_LOAD_LOCAL_BACK_UP = "is_load_local_back_up";
    public static final String INPUT_FIRST_MENSES_COUNT = "input_first_menses_count";

    public static final String IS_AVERAGE_MENSES_CYCLE = "is_average_menses_cycle";

    /**
     * The menses alarm keys form six day-and-time pairs. SAME_DAY goes with SAME_DAY_TIME, and
     * BEFORE_n_DAY goes with n_DAY_TIME for n from ONE to FIVE.
     */
    public static final String ALARM_MENSES_TEXT_TYPE = "alarm_menses_text_type";
    public static final String ALARM_MENSES_DATA = "alarm_menses_data";
    public static final String ALARM_MENSES_TEXT_DIRECT_TEXT = "alarm_menses_text_direct_text";
    public static final String ALARM_MENSES_SAME_DAY = "alarm_menses_same_day";
    public static final String ALARM_MENSES_ONE_DAY_TIME = "alarm_menses_one_day_time";
    public static final String ALARM_MENSES_TWO_DAY_TIME = "alarm_menses_two_day_time";
    public static final String ALARM_MENSES_THREE_DAY_TIME = "alarm_menses_three_day_time";
    public static final String ALARM_MENSES_FOUR_DAY_TIME = "alarm_menses_four_day_time";
    public static final String ALARM_MENSES_FIVE_DAY_TIME = "alarm_menses_five_day_time";
    public static final String ALARM_MENSES_SAME_DAY_TIME = "alarm_menses_same_day_time";
    public static final String ALARM_MENSES_BEFORE_ONE_DAY = "alarm_menses_before_one_day";
    public static final String ALARM_MENSES_BEFORE_TWO_DAY = "alarm_menses_before_two_day";
    public static final String ALARM_MENSES_BEFORE_THREE_DAY = "alarm_menses_before_three_day";
    public static final String ALARM_MENSES_BEFORE_FOUR_DAY = "alarm_menses_before_four_day";
    public static final String ALARM_MENSES_BEFORE_FIVE_DAY = "alarm_menses_before_five_day";
    /**
     * The pregnancy alarm keys repeat the menses set with "pregnancy" in place of "menses", so
     * both alarm kinds have settings of the same shape.
     */
    public static final String ALARM_PREGNANCY_TEXT_TYPE = "alarm_pregnancy_text_type";
    public static final String ALARM_PREGNANCY_DATA = "alarm_pregnancy_data";
    public static final String ALARM_PREGNANCY_TEXT_DIRECT_TEXT = "alarm_pregnancy_text_direct_text";
    public static final String ALARM_PREGNANCY_SAME_DAY = "alarm_pregnancy_same_day";
    public static final String ALARM_PREGNANCY_ONE_DAY_TIME = "alarm_pregnancy_one_day_time";
    public static final String ALARM_PREGNANCY_TWO_DAY_TIME = "alarm_pregnancy_two_day_time";
    public static final String ALARM_PREGNANCY_THREE_DAY_TIME = "alarm_pregnancy_three_day_time";
    public static final String ALARM_PREGNANCY_FOUR_DAY_TIME = "alarm_pregnancy_four_day_time";
    public static final String ALARM_PREGNANCY_FIVE_DAY_TIME = "alarm_pregnancy_five_day_time";
    public static final String ALARM_PREGNANCY_SAME_DAY_TIME = "alarm_pregnancy_same_day_time";
    public static final String ALARM_PREGNANCY_BEFORE_ONE_DAY = "alarm_pregnancy_before_one_day";
    public static final String ALARM_PREGNANCY_BEFORE_TWO_DAY = "alarm_pregnancy_before_two_day";
    public static final String ALARM_PREGNANCY_BEFORE_THREE_DAY = "alarm_pregnancy_before_three_day";
    public static final String ALARM_PREGNANCY_BEFORE_FOUR_DAY = "alarm_pregnancy_before_four_day";
    public static final String ALARM_PREGNANCY_BEFORE_FIVE_DAY = "alarm_pregnancy_before_five_day";
    public static final String ALARM_MENSES_INFO = "alarm_menses_info";
    public static final String SERVER_LAST_SYNC_TIME = "server_last_sync_time";

    /**
     * Both text-type sets use the numbers 0 to 2. For example, 0 is COMING for menses but SEASON
     * for pregnancy. A stored number therefore has meaning only together with the key it belongs
     * to, ALARM_MENSES_TEXT_TYPE or ALARM_PREGNANCY_TEXT_TYPE.
     */
    public static final int ALARM_MENSES_TEXT_TYPE_COMING = 0;
    public static final int ALARM_MENSES_TEXT_TYPE_READY = 1;
    public static final int ALARM_MENSES_TEXT_TYPE_DIRECT = 2;
    public static final int ALARM_PREGNANCY_TEXT_TYPE_SEASON = 0;
    public static final int ALARM_PREGNANCY_TEXT_TYPE_CAREFUL = 1;
    public static final int ALARM_PREGNANCY_TEXT_TYPE_DIRECT = 2;
    public static final String DONE_MIGRATION_OLD_HISTORY = "done_migration_old_history";
    public static final String IS_FIRST_ALARM_DATA_UPDATE = "is_first_alarm_data_update";
    public static final String IS_FIRST_ALARM_INFO_UPDATE = "is_first_alarm_info_update";
    public static final String IS_CLICK_SETTING_ALARM = "is_click_setting_alarm";
    public static final String IS_CLICK_SETTING_SET = "is_click_setting_set";
    public static final String EXIST_MAGAZINE_LIST = "exist_magazine_list";
    public static final String TODAY_CONTENTS_VIEW_COUNT = "today_contents_view_count";
    public static final String ALARM_FERTILE_START_INFO = "alarm_fertile_start_info";
    public static final String ALARM_FERTILE_END_INFO = "alarm_fertile_end_info";
    public static final String ALARM_OVULATION_INFO = "alarm_ovulation_info";
    public static final String ALARM_PMS_INFO = "alarm_pms_info";
    public static final String ALARM_MENSES_LATE_INFO = "alarm_menses_late_info";

    /**
     * From here on, the literals break from the snake_case style. These two are camel case, and
     * the purchase-token key contains a dot, so each must be matched exactly as written.
     */
    public final static String KEY_USER_NAME = "KeyUserName";
    public final static String KEY_USER_PASSWORD = "KeyUserPassword";
    public final static String DEVICD_ID = "devicdID";
    public static final String IN_APP_BILLING_PURCHASETOKEN = "verifyPurchase.purchaseToken";
    /**
     * This literal repeats the constant's own name in upper case.
     */
    public static final String IS_SHOW_REVIEW_POPUP = "IS_SHOW_REVIEW_POPUP";
}
