/*
 * Names the string keys and integer codes that the app's screens pass to one another. These are
 * string keys for extra values, request codes for results, and small integer sets for view, mode,
 * degree, pill and alarm kinds. Every member is a compile-time constant, so the compiler copies
 * each literal into the code that uses it. Changing a value here therefore needs those callers
 * rebuilt. A changed string also no longer matches anything set under the old literal.
 */
package net.melvono.wzdworks.magicday.define;

public class MaExtraDefine {
    public static final String EXTRA_SELECTED_VIEW = "extra_selected_view";
    public static final String EXTRA_LOAD_ACTIVITY = "extra_load_activity";
    public static final String EXTRA_CLOSE_TYPE_IS_BACK = "extra_close_type_is_back";
    public static final String EXTRA_LOCK_EXECUTE_MODE = "extra_lock_execute_mode";
    public static final String EXTRA_LOCK_IS_BACKGROUND = "extra_lock_is_background";
    public static final String EXTRA_MAGAZINE_POSITION = "extra_magazine_position";
    public static final String EXTRA_MAGAZINE_TODAY = "extra_magazine_today";

    public static final String EXTRA_PICKER_STRING = "extra_picker_string";
    public static final String EXTRA_PICKER_NUMBER = "extra_picker_number";
    public static final String EXTRA_PICKER_STRING_ARRAY = "extra_picker_string_array";
    public static final String EXTRA_PICKER_MIN_NUMBER = "extra_picker_min_number";
    public static final String EXTRA_PICKER_MAX_NUMBER = "extra_picker_max_number";
    public static final String EXTRA_PICKER_CURRENT_STRING = "extra_picker_current_string";
    public static final String EXTRA_PICKER_CURRENT_NUMBER = "extra_picker_current_number";

    public static final String EXTRA_DEFAULT_BIRTH_YEAR = "extra_default_birth_year";
    public static final String EXTRA_DEFAULT_BEFORE_DAY = "extra_default_before_day";
    /**
     * Unlike most keys in this class, this literal has no "extra_" prefix. It has the same text as
     * MaPreferenceDefine.USER_BIRTH_YEAR.
     */
    public static final String EXTRA_BIRTH_YEAR = "birth_year";

    /**
     * The keys from here through EXTRA_DAY are bare words with no shared prefix. Any other key
     * spelled the same way in the same set of extras reads the same slot.
     */
    public static final String EXTRA_MEMO = "memo";
    public static final String EXTRA_SYMPTOM = "symptom";
    public static final String EXTRA_YEAR = "year";
    public static final String EXTRA_MONTH = "month";
    public static final String EXTRA_DAY = "day";
    public static final String EXTRA_BEFORE_DAY = "extra_before_day";

    public static final String EXTRA_ALARM_TYPE = "extra_alarm_type";
    public static final String EXTRA_ALARM_ID = "extra_alarm_id";
    public static final String EXTRA_ALARM_REQUEST_CODE = "extra_alarm_request_code";

    public static final String EXTRA_AM_PM = "extra_am_pm";
    public static final String EXTRA_HOUR = "extra_hour";
    public static final String EXTRA_MINUTE = "extra_minute";

    public static final String EXTRA_DEFAULT_TIME_AM_PM = "extra_default_time_am_pm";
    public static final String EXTRA_DEFAULT_TIME_HOUR = "extra_default_time_hour";
    public static final String EXTRA_DEFAULT_TIME_MINUTE = "extra_default_time_minute";

    public static final String CONTRACEPTIVE_ID = "contraceptive_id";
    public static final String EXTRA_HISTORY_ID = "history_id";

    public static final String ACCOUNT_AUTH_SUCCESS = "account_auth_success";
    public static final String ACCOUNT_AUTH_SUCCESS_FIRST = "account_auth_success_first";

    /**
     * These two literals are camel case rather than snake_case, so a lookup has to use this exact
     * spelling.
     */
    public static final String EXTRA_SNS_TYPE = "ExtraSNSType";
    public static final String EXTRA_SNS_EMAIL = "ExtraSNSEmail";

    public static final String WEB_VIEW_LOAD_URL = "web_view_load_url";

    /**
     * The two view choices are 0 and 1, and any other int matches neither.
     */
    public static final int EXTRA_VIEW_START = 0;
    public static final int EXTRA_VIEW_END = 1;

    /**
     * The modes start at 1, so a value of 0 matches neither mode.
     */
    public static final int EXTRA_CHECK_MODE = 1;
    public static final int EXTRA_INPUT_MODE = 2;

    /**
     * The degrees rise with the value, from DEGREE_NONE at 0 to DEGREE_TOP at 3, so numeric
     * comparisons such as >= DEGREE_MIDDLE follow that order.
     */
    public static final int DEGREE_NONE = 0;
    public static final int DEGREE_BOTTOM = 1;
    public static final int DEGREE_MIDDLE = 2;
    public static final int DEGREE_TOP = 3;

    /**
     * The request codes are all distinct and run from 1 to 26, with 11, 18 and 19 unused. A result
     * handler can tell requests apart by code alone. A new code that reused a number here could
     * not be told apart from the existing one.
     */
    public static final int DATE_REQUEST_CODE = 1;
    public static final int SYMPTOM_REQUEST_CODE = 2;
    public static final int WEIGHT_REQUEST_CODE = 3;
    public static final int YEAR_REQUEST_CODE = 4;
    public static final int CYCLE_REQUEST_CODE = 5;
    public static final int TERM_REQUEST_CODE = 6;
    public static final int TIME_REQUEST_CODE = 7;
    public static final int MENSES_INFO_REQUEST_CODE = 8;
    public static final int GENDER_REQUEST_CODE = 9;
    public static final int PREPARE_PREGNANCY_REQUEST_CODE = 10;
    public static final int WEEK_START_REQUEST_CODE = 12;
    public static final int SIGN_DROP_REQUEST_CODE = 13;
    public static final int MEMO_REQUEST_CODE = 14;
    public static final int MENSES_USER_INFO_CHANGE_REQUEST_CODE = 15;
    public static final int ACCOUNT_SNS_EMAIL_REQUEST_CODE = 16;
    public static final int ACCOUNT_EMAIL_AUTH_REQUEST_CODE = 17;
    public static final int ALARM_TIME_REQUEST_CODE = 20;
    public static final int DRUG_COUNT_REQUEST_CODE = 21;
    public static final int OUT_PERIOD_REQUEST_CODE = 22;
    public static final int PLACEBO_COUNT_REQUEST_CODE = 23;
    public static final int PHONE_GRANTED_REQUEST_CODE = 24;
    public static final int TERMS_GRANTED_REQUEST_CODE = 25;
    public static final int ALARM_DAY_TIME_REQUEST_CODE = 26;

    /**
     * The pill types run from 0 to 4 with no gaps. Each finish value is one above the type it
     * follows: 0 to 1 for contraceptive, 2 to 3 for placebo.
     */
    public static final int PILL_TYPE_CONTRACEPTIVE = 0;
    public static final int PILL_TYPE_CONTRACEPTIVE_FINISH = 1;
    public static final int PILL_TYPE_PLACEBO = 2;
    public static final int PILL_TYPE_PLACEBO_FINISH = 3;
    public static final int PILL_TYPE_OUT_PERIOD = 4;

    /**
     * The alarm types run from 0 to 8 with no gaps or repeats.
     */
    public static final int ALARM_TYPE_MENSES = 0;
    public static final int ALARM_TYPE_PREGNANCY = 1;
    public static final int ALARM_TYPE_OUT_PERIOD = 2;
    public static final int ALARM_TYPE_CONTRACEPTIVE = 3;
    public static final int ALARM_TYPE_MENSES_LATE = 4;
    public static final int ALARM_TYPE_PMS = 5;
    public static final int ALARM_TYPE_FERTILE_START = 6;
    public static final int ALARM_TYPE_OVULATION = 7;
    public static final int ALARM_TYPE_FERTILE_END = 8;

    public static final String ID_ADFREE_30 = "adfree_30";
    public static final String ID_ADFREE_3650 = "adfree_3650";

    /**
     * The value 109 matches none of the request codes above, which stop at 26.
     */
    public static final int LOCK_PASSWORD_BACK_MESSAGE = 109;
}
