/*
 * Keeps a user's consent to the app terms in sync between the server and local preferences. Each
 * category (common, anonymous, auth) is one JSON object stored as a string in the default
 * SharedPreferences. getProperty reads that object and setProperty writes it back whole, so every
 * update is a read-modify-write. When no account id is given, a random id kept in the common
 * object is used in its place, and every server call reuses it. checkTermsAndConditions fetches
 * the server state, caches it, then opens the agreement screen or offers the push-consent dialog,
 * whose answer is sent back and cached again.
 */
package net.melvono.wzdworks.magicday.view.terms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;

public class AppTermsUtils {

    /**
     * KEY_0, KEY_1, KEY_3 and KEY_4 name the boolean extras read in updateTermsAndConditions;
     * KEY_3 also names the marketing entry read from the cached category object.
     */
    public static final String KEY_0_SUB_TERMS_OF_USE = "TOS";
    public static final String KEY_1_SUB_PRIVACY_AND_POLICY = "PRIVACY";
    public static final String KEY_2_SUB_LOCATION_SERVICE = "LOCATION";
    public static final String KEY_3_SUB_MARKETING_RECEIVE = "MARKETING";
    public static final String KEY_4_SUB_NIGHT_PUSH_RECEIVE = "NIGHT";

    /**
     * PUSH_DIALOG_TIME and KEY_COMMON_3RD_PART_TIME are prefixes inside the common object,
     * completed with a category or a user id (for example PUSH_DIALOG_TIMEauth); TEMP_UUID is used
     * as is.
     */
    public static final String KEY_COMMON_PUSH_DIALOG_TIME = "PUSH_DIALOG_TIME";
    public static final String KEY_COMMON_TEMP_UUID = "TEMP_UUID";
    public static final String KEY_COMMON_3RD_PART_TIME = "KEY_COMMON_3RD_PART_TIME";

    /**
     * A category picks which preference entry holds a JSON object; the stored key is
     * keyAppTermsOfConditions_ plus the name, for example keyAppTermsOfConditions_auth.
     */
    public static final String KEY_CATEGORY_COMMON = "common";
    public static final String KEY_CATEGORY_ANONYMOUS = "anonymous";
    public static final String KEY_CATEGORY_AUTH = "auth";

    private static final String KEY_APP_TERMS_AND_CONDITIONS = "keyAppTermsOfConditions";


    /**
     * The agreement screen is started with REQUSET_CODE_TERMS_AGREE, so the caller's
     * onActivityResult must check for that code.
     */
    public static final int REQUEST_CODE_3RD_PART_TERMS = 7725;
    public static final int REQUSET_CODE_TERMS_AGREE = 7724;

    public static final String PRIVACY_POLICY_URL_KO = "https://docs.google.com/document/d/e/2PACX-1vQXAw3nOEL1jhz3fHMTIGFq12QITD1F_N1b2sMXH4ezNV3OXVIUAwD4NGs-VWLh57SOkjaG4Y560lpj/pub?embedded=true";
    // 한국
    public static final String TERMS_OF_USE_URL_KO = "https://docs.google.com/document/d/e/2PACX-1vQBtpM7JCIq6Savsdq4iqH3XSc4ljhF3CxETBgoK-NuhET0l8CaYLL_ird86hc5Xp_MV_PofHCOu5zW/pub?embedded=true";


    /**
     * Returns the stored random id, or creates a UUID with its dashes removed (32 hex characters),
     * saves it in the common object and returns it; later calls return the same value while the
     * preferences are kept.
     */
    public static String getTempUserId(Context context) {
        String userId = null;
        JsonObject jsonObject = getProperty(context, KEY_CATEGORY_COMMON);
        if (jsonObject.has(KEY_COMMON_TEMP_UUID)) {
            userId = jsonObject.get(KEY_COMMON_TEMP_UUID).getAsString();
        }

        // An empty stored string is treated like a missing one and replaced.
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString().replace("-", "");

            jsonObject.addProperty(KEY_COMMON_TEMP_UUID, userId);
            setProperty(context, KEY_CATEGORY_COMMON, jsonObject);
        }

        return userId;
    }

    /**
     * With no account id, the random id and the anonymous category are used; with one, that id and
     * the auth category. Server failures reach the empty onException below and are dropped.
     */
    public static void checkTermsAndConditions(final Activity activity, final String malangId) {
        final String requestId;
        if (malangId == null) {
            requestId = getTempUserId(activity);
        } else {
            requestId = malangId;
        }
        final String category;
        if (malangId == null) {
            category = AppTermsUtils.KEY_CATEGORY_ANONYMOUS;
        } else {
            category = AppTermsUtils.KEY_CATEGORY_AUTH;
        }

        MalangAPI.getAppTermsInfo(activity, requestId, new MalangCallback<AppTerms>() {

            @Override
            public void onResponse(final AppTerms response) {
                try {
                    // The server response replaces the cached object for this category before any
                    // check, so isShowPushDialog reads the fresh marketing entry.
                    AppTermsUtils.setProperty(activity, category, response.mJsonObject);

                    // Only anonymous users are sent to the agreement screen when TOS or privacy is
                    // not agreed; auth users always go on to the marketing check.
                    if (AppTermsUtils.KEY_CATEGORY_ANONYMOUS.equals(category) && (!response.isTos() || !response.isPrivacy())) {
                        // 기존 약관 동의가 필요한 case.
                        Intent tosIntent = new Intent(activity, AppTermsActivity.class);
                        tosIntent.putExtra("INTENT_STRING_CATEGORY", AppTermsUtils.KEY_CATEGORY_ANONYMOUS);
                        activity.startActivityForResult(tosIntent, REQUSET_CODE_TERMS_AGREE);
                    } else if (!response.isMarketing() && AppTermsUtils.isShowPushDialog(activity, category)) {
                        // 소비자가 마지막으로 마케팅 팝업을 본 시간과 비교(월 1회)
                        AppTermsPushDialog dialog = new AppTermsPushDialog(activity, response.isNightPush(), new AppTermsPushDialog.OnDialogClickListener() {

                            @Override
                            public void onClick(AppTermsPushDialog dialog, boolean nightPush, boolean marketingPush) {
                                // TOS and privacy are sent as true and location as false whatever
                                // was stored; only the two dialog choices vary.
                                MalangAPI.setAppTermsInfo(activity, requestId, true, true, false, marketingPush, nightPush, new MalangCallback<AppTerms>() {

                                    @Override
                                    public void onResponse(final AppTerms terms) {
                                        // The reply replaces the cached category object again, so
                                        // later checks see the new marketing and night-push state.
                                        AppTermsUtils.setProperty(activity, category, terms.mJsonObject);

                                        if (terms.isMarketing()) {
                                            StringBuilder message = new StringBuilder();
                                            // The combined notice is chosen only when night push
                                            // was off before the dialog and is on now; off before
                                            // and on after picks it, while on before picks the
                                            // marketing-only notice.
                                            if (!response.isNightPush() && terms.isNightPush()) {
                                                message.append(activity.getString(R.string.app_marketing_and_nightly_push_dialog_complete_noti));
                                            } else {
                                                message.append(activity.getString(R.string.app_marketing_push_dialog_complete_noti));
                                            }

                                            // createdMarketing is treated as epoch milliseconds,
                                            // formatted in the device time zone and appended in
                                            // parentheses after the notice.
                                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            final Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(terms.createdMarketing());
                                            message.append(" (").append(sdf.format(calendar.getTime())).append(")");
                                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onException(int returnCode, Exception exception) {}
                                });
                            }
                        });
                        // Touching outside the dialog does not close it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                } catch (Exception e) {
                    // Any exception while caching or showing UI is only printed, and the flow
                    // stops there.
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int returnCode, Exception exception) {}
        });
    }

    /**
     * Returns true, and records the current time under PUSH_DIALOG_TIME plus the category, when
     * the dialog should be shown; a call right after a true result therefore takes the saved-time
     * branch. With a saved time, true needs today to be day 1 and its month to differ from the
     * saved month: saved in month 3, day 1 of month 4 gives true and day 2 gives false. Without a
     * saved time, true comes when there is no MARKETING entry, or its created time differs from
     * now in month or day of month.
     */
    private static boolean isShowPushDialog(Context context, String category) {
        try {
            JsonObject jsonObject = getProperty(context, KEY_CATEGORY_COMMON);

            final String key = KEY_COMMON_PUSH_DIALOG_TIME + category;
            final Calendar calendar = Calendar.getInstance();
            if (jsonObject.has(key)) {
                // 마지막으로 본 시간과 지금의 시간이 월이 다르면?
                if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                    Calendar lastCalendar = Calendar.getInstance();
                    // The saved value is the epoch milliseconds this method wrote with
                    // System.currentTimeMillis.
                    lastCalendar.setTimeInMillis(jsonObject.get(key).getAsLong());

                    if (calendar.get(Calendar.MONTH) != lastCalendar.get(Calendar.MONTH)) {
                        jsonObject.addProperty(key, System.currentTimeMillis());
                        setProperty(context, KEY_CATEGORY_COMMON, jsonObject);
                        return true;
                    }
                }
            } else {
                JsonObject authJsonObject = getProperty(context, category);

                if (authJsonObject.has(KEY_3_SUB_MARKETING_RECEIVE)) {
                    JsonObject marketingJsonObject = authJsonObject.get(KEY_3_SUB_MARKETING_RECEIVE).getAsJsonObject();

                    Calendar lastCalendar = Calendar.getInstance();
                    // The created field is read as epoch milliseconds; if it is missing, get
                    // returns null, the exception is caught below and the result is false.
                    lastCalendar.setTimeInMillis(marketingJsonObject.get("created").getAsLong());

                    // False only when the marketing entry was created on today's month and day of
                    // month.
                    if (calendar.get(Calendar.MONTH) != lastCalendar.get(Calendar.MONTH) || calendar.get(Calendar.DAY_OF_MONTH) != lastCalendar.get(Calendar.DAY_OF_MONTH)) {
                        jsonObject.addProperty(key, System.currentTimeMillis());
                        setProperty(context, KEY_CATEGORY_COMMON, jsonObject);
                        return true;
                    }
                } else {
                    // Neither a saved time nor a marketing entry: the dialog is shown and the time
                    // recorded.
                    jsonObject.addProperty(key, System.currentTimeMillis());
                    setProperty(context, KEY_CATEGORY_COMMON, jsonObject);
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing stored values gives false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks local state only: true when agreeThirdPartTerms stored a time under
     * KEY_COMMON_3RD_PART_TIME plus this id. A null id is replaced by the random id, which may
     * create and save it.
     */
    public static boolean isAgreeThirdPartTerms(Context context, String malangId) {
        try {
            if (malangId == null) {
                malangId = getTempUserId(context);
            }

            final JsonObject jsonObject = AppTermsUtils.getProperty(context, KEY_CATEGORY_COMMON);

            if (jsonObject.has(KEY_COMMON_3RD_PART_TIME + malangId)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Records local third-party consent as the current time for this id, replacing any earlier
     * time; the server is contacted only through setThirdPartAppTermsInfo.
     */
    public static void agreeThirdPartTerms(final Context context, String malangId) {
        try {
            if (malangId == null) {
                malangId = getTempUserId(context);
            }

            JsonObject jsonObject = getProperty(context, KEY_CATEGORY_COMMON);
            jsonObject.addProperty(KEY_COMMON_3RD_PART_TIME + malangId, System.currentTimeMillis());
            setProperty(context, KEY_CATEGORY_COMMON, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the agreement screen's result extras to the server; a null Intent sends nothing and
     * the callback is not called. Missing extras count as false, and location is always sent as
     * false.
     */
    public static void updateTermsAndConditions(final Activity activity, String malangId, final Intent data, final MalangCallback<AppTerms> callback) {
        try {
            if (malangId == null) {
                malangId = AppTermsUtils.getTempUserId(activity);
            }

            if (data != null) {
                // 서버로 전송
                MalangAPI.setAppTermsInfo(
                        activity,
                        malangId,
                        data.getBooleanExtra(KEY_0_SUB_TERMS_OF_USE, false),
                        data.getBooleanExtra(KEY_1_SUB_PRIVACY_AND_POLICY, false),
                        false,
                        data.getBooleanExtra(KEY_3_SUB_MARKETING_RECEIVE, false),
                        data.getBooleanExtra(AppTermsUtils.KEY_4_SUB_NIGHT_PUSH_RECEIVE, false),
                        callback);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the next three methods only replace a null id with the random id before passing the
     * call to MalangAPI.
     */
    public static void getAppTermsInfo(Context context, String malangId, MalangCallback<AppTerms> callback) {
        if (malangId == null) {
            malangId = AppTermsUtils.getTempUserId(context);
        }

        MalangAPI.getAppTermsInfo(context, malangId, callback);
    }

    public static void getThirdPartAppTermsInfo(Context context, String malangId, MalangCallback<Boolean> callback) {
        if (malangId == null) {
            malangId = AppTermsUtils.getTempUserId(context);
        }

        MalangAPI.getThirdPartAppTermsInfo(context, malangId, callback);
    }

    public static void setAppTermsInfo(Context context, String malangId, boolean tos, boolean privacy, boolean location, boolean marketing, boolean nightPush, MalangCallback<AppTerms> callback) {
        if (malangId == null) {
            malangId = AppTermsUtils.getTempUserId(context);
        }

        MalangAPI.setAppTermsInfo(context, malangId, tos, privacy, location, marketing, nightPush, callback);
    }

    public static void setThirdPartAppTermsInfo(Context context, String malangId, MalangCallback<Boolean> callback) {
        if (malangId == null) {
            malangId = AppTermsUtils.getTempUserId(context);
        }

        MalangAPI.setThirdPartAppTermsInfo(context, malangId, callback);
    }

    /**
     * Returns the parsed object for a category, or a new empty object when nothing is stored, the
     * string is empty or parsing throws, so a first run yields an empty object.
     */
    private static JsonObject getProperty(Context context, String category) {
        JsonObject obj = new JsonObject();

        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String jsonObjectString = pref.getString(KEY_APP_TERMS_AND_CONDITIONS + "_" + category, null);
            if (!TextUtils.isEmpty(jsonObjectString)) {
                obj = new Gson().fromJson(jsonObjectString, JsonObject.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Overwrites the whole stored string for the category; commit writes synchronously and its
     * boolean result is ignored.
     */
    private static void setProperty(Context context, String category, JsonObject obj) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(KEY_APP_TERMS_AND_CONDITIONS + "_" + category, obj.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
