/*
 * Static account layer over the MalangAPI user service, plus locally stored profile settings. Most
 * network methods follow one sequence: show the shared progress dialog, make an asynchronous
 * MalangAPI call, dismiss the dialog in both callbacks, then report to an OnAccountListener or
 * OnGetUserDataListener. Profile updates set one property on the current User and push the whole
 * object with updateUserInfo. Sign-in ties an account to one device through the DeviceId property,
 * and signDrop marks an account with the Deactivate property. The preference getters and setters
 * read "is_done_login" on every call to pick between the logged-in keys and their "_local"
 * counterparts.
 */
package net.melvono.wzdworks.magicday.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.api.scheme.User;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaAccountUtil;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.MaToast;

/**
 * Every member is static, so callers use the class directly, and the one dialog field is shared by
 * every request in the process.
 */
public class AccountManager {

    /**
     * Holds only the most recently created dialog. If a second request shows a dialog before the
     * first is dismissed, this reference is replaced, so later dismiss calls only reach the newer
     * dialog.
     */
    private static ProgressDialog mProgressDialog = null;

    /**
     * These strings are used as User property names and as JSON field names in uploads, so
     * changing one changes the field the server receives and reads back.
     */
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_BIRTHDAY = "BirthDay";
    public static final String KEY_GENDER = "Gender";
    public static final String KEY_PREPARE_PREGNANCY = "PreParePregnancy";
    public static final String KEY_DEACTIVATE = "Deactivate";
    public static final String KEY_ACCESS_DATE = "AccessDate";
    public static final String KEY_DEVICE_ID = "DeviceId";
    public static final String KEY_COUNTRY = "Country";
    public static final String KEY_LANGUAGE = "Language";
    public static final String KEY_AGREEMENT = "Agreement";
    public static final String KEY_OS_TYPE = "OsType";
    public static final String KEY_ALARM_OVULATION = "AlarmOvulation";
    public static final String KEY_ALARM_PERIOD_LATE = "AlarmPeriodLate";
    public static final String KEY_ALARM_FERTILE_START = "AlarmFertileStart";
    public static final String KEY_ALARM_FERTILE_END = "AlarmFertileEnd";
    public static final String KEY_ALARM_PMS = "AlarmPMS";
    public static final String KEY_ALARM_NEXT_PERIOD = "AlarmNextPeriod";
    public static final String KEY_WEIGHT_UNIT = "WeightUnit";
    public static final String KEY_PROBLEM_CONTENT = "ProblemContent";
    public static final String KEY_DEVICE_NAME = "DeviceName";
    public static final String KEY_OS_VERSION = "OsVersion";
    public static final String KEY_APP_VERSION = "AppVersion";

    /**
     * onFailure receives either the code from MalangAPI's onException or a fixed value chosen
     * here: 0 for a false or null result, -1 in resetPassword, 1401 when the account is bound to
     * another device, and 913 for a deactivated account.
     */
    public interface OnAccountListener {
        void onSuccess();

        void onFailure(long code);
    }

    /**
     * onSuccess gets back the email that was queried, the user id the server returned, and the SNS
     * type that MaAccountUtil derives from that id.
     */
    public interface OnGetUserDataListener {
        void onSuccess(String email, String userId, String sns);

        void onFailure(long code);
    }

    public static void init(Context context) {
        MalangAPI.init(context);
    }

    /**
     * Returns the name cached by signUp or signIn. An empty string means nothing is cached, which
     * is also what signOut(Context) writes; changePassword uses this value as the account name.
     */
    public static String getUserName() {
        return MaPreference.getPreferences(OnceConstant.sContext, "KeyUserName", "");
    }

    /**
     * Written by signUp, signIn and changePassword, and cleared to an empty string by
     * signOut(Context).
     */
    public static String getUserPassword() {
        return MaPreference.getPreferences(OnceConstant.sContext, "KeyUserPassword", "");
    }

    /**
     * Can return null when no user is signed in, which is why the update methods check the result
     * before touching it.
     */
    public static User getUser() {
        return MalangAPI.getCurrentUser();
    }


    /**
     * A true result calls onSuccess. A false result and an exception both report 0, so the caller
     * cannot tell "not registered" apart from a failed request.
     */
    public static void isSignedUser(final Context context, String email, final OnAccountListener accountListener) {

        showProgressDialog(context);

        MalangAPI.isSignedUser(context, email, new MalangCallback<Boolean>() {

            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                if (result) {
                    accountListener.onSuccess();
                } else {
                    accountListener.onFailure(0);
                }
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(0);
            }
        });
    }


    /**
     * A false result reports 0, while an exception passes the server's code through unchanged.
     */
    public static void deleteUser(final Context context, String email, String password, final OnAccountListener accountListener) {

        showProgressDialog(context);

        MalangAPI.deleteUser(context, email, password, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                if (result) {
                    accountListener.onSuccess();
                } else {
                    accountListener.onFailure(0);
                }
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }
        });
    }


    /**
     * The returned id string is used twice: as userId, and as the input to getTypeSNSId for the
     * sns argument. Every failure reports -1.
     */
    public static void getUserIDByEmail(final Context context, final String email, final OnGetUserDataListener listener) {
        showProgressDialog(context);

        MalangAPI.getUserId(context, email, new MalangCallback<String>() {

            @Override
            public void onResponse(String result) {
                dismissProgressDialog();
                listener.onSuccess(email, result, MaAccountUtil.getTypeSNSId(result));
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                listener.onFailure(-1);
            }

        });
    }


    /**
     * onSuccess fires for any response, whatever the Boolean value. Only an exception reports a
     * failure, and it is always -1.
     */
    public static void resetPassword(final Context context, String email, final OnAccountListener accountListener) {

        showProgressDialog(context);

        MalangAPI.resetPassword(context, email, new MalangCallback<Boolean>() {

            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                accountListener.onSuccess();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(-1);
            }
        });
    }

    /**
     * With no current user, this returns before showing a dialog and never calls the listener, so
     * a caller waiting on the listener gets no callback.
     */
    public static void updateGender(final Context context, String gender, final OnAccountListener accountListener) {

        User user = MalangAPI.getCurrentUser();
        if (user == null) {
            return;
        }

        showProgressDialog(context);
        // The property is set on the User object before the request is sent, and updateUserInfo
        // sends that whole object.
        user.setProperty(KEY_GENDER, gender);
        MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {
            @Override
            public void onResponse(User user) {
                dismissProgressDialog();
                accountListener.onSuccess();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }

        });
    }


    /**
     * Follows the same flow as updateGender, storing the string argument under KEY_BIRTHDAY.
     */
    public static void updateBirthYear(final Context context, String birthday, final OnAccountListener accountListener) {

        User user = MalangAPI.getCurrentUser();
        if (user == null) {
            return;
        }

        showProgressDialog(context);
        user.setProperty(KEY_BIRTHDAY, birthday);
        MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {
            @Override
            public void onResponse(User user) {
                dismissProgressDialog();
                accountListener.onSuccess();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }

        });
    }

    /**
     * Follows the same flow as updateGender, storing the string under KEY_PREPARE_PREGNANCY.
     */
    public static void updatePreparePregnancy(final Context context, String prepare, final OnAccountListener accountListener) {

        User user = MalangAPI.getCurrentUser();
        if (user == null) {
            return;
        }

        showProgressDialog(context);
        user.setProperty(KEY_PREPARE_PREGNANCY, prepare);
        MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {
            @Override
            public void onResponse(User user) {
                dismissProgressDialog();
                accountListener.onSuccess();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }

        });
    }

    /**
     * Follows the same flow as updateGender, storing the unit string under KEY_WEIGHT_UNIT.
     */
    public static void updateWeightUnit(final Context context, String weightUnit, final OnAccountListener accountListener) {

        User user = MalangAPI.getCurrentUser();
        if (user == null) {
            return;
        }

        showProgressDialog(context);
        user.setProperty(KEY_WEIGHT_UNIT, weightUnit);
        MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {
            @Override
            public void onResponse(User user) {
                dismissProgressDialog();
                accountListener.onSuccess();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }

        });
    }


    /**
     * Best-effort update with no listener. It stops without a request when the device is offline,
     * when "is_done_login" is false, or when there is no current user. alarmKey becomes the
     * property name directly, for example KEY_ALARM_PMS.
     */
    public static void updateAlarmInfo(final Context context, String alarmKey, String alarm) {

        // The online and login checks use the global OnceConstant.sContext. The passed context is
        // used only for the dialog and the API call.
        if (!MaNetworkUtil.isOnline(OnceConstant.sContext)) return;
        if (!MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false))
            return;

        User user = MalangAPI.getCurrentUser();
        if (user == null) {
            return;
        }

        showProgressDialog(context);
        user.setProperty(alarmKey, alarm);
        // Both callbacks only close the dialog, so the caller never learns whether the alarm
        // setting reached the server.
        MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {
            @Override
            public void onResponse(User user) {
                dismissProgressDialog();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
            }

        });
    }


    /**
     * Runs in two steps. It creates the account, then pushes the profile and device properties
     * with a second request. The dialog stays open across both steps and is dismissed only in
     * whichever callback ends the chain.
     */
    public static void signUp(final Context context,
                              final String name,
                              final String password,
                              final String email,
                              final String birthday,
                              final String gender,
                              final String agreement,
                              final OnAccountListener accountListener) {

        showProgressDialog(context);

        MalangAPI.signUp(context, name, email, password, new MalangCallback<User>() {
            @Override
            public void onResponse(User user) {
                // A null user from signUp is treated as a failure with code 0, and no profile
                // update is attempted.
                if (user == null) {
                    dismissProgressDialog();
                    accountListener.onFailure(0);
                    return;
                }

                user.setProperty(KEY_BIRTHDAY, birthday);
                user.setProperty(KEY_GENDER, gender);
                user.setProperty(KEY_AGREEMENT, agreement);
                user.setProperty(KEY_OS_TYPE, "Android");
                // The device id stored here is the value signIn later compares against this
                // device. A fresh account is therefore bound to the device it was created on.
                user.setProperty(KEY_DEVICE_ID, MaDeviceUtil.getDeviceId(context));
                user.setProperty(KEY_COUNTRY, MaDeviceUtil.getLocale(context));
                user.setProperty(KEY_LANGUAGE, Locale.getDefault().getCountry());
                user.setProperty("password", password);

                MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {
                    @Override
                    public void onResponse(User user) {
                        dismissProgressDialog();
                        // Credentials are cached only after the second step succeeds. If the
                        // profile update fails, the account exists but nothing is cached locally.
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserName", name);
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", password);
                        accountListener.onSuccess();
                    }

                    @Override
                    public void onException(int code, Exception e) {
                        dismissProgressDialog();
                        accountListener.onFailure(code);
                    }

                });
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                // Only MalangAPI.signOut is called here; the cached preference credentials are
                // left as they were, unlike signOut(Context).
                MalangAPI.signOut(context);
                accountListener.onFailure(code);
            }

        });
    }


    /**
     * The account name comes from the cached getUserName(), so this depends on an earlier signUp
     * or signIn having stored it. The new password is cached only when the result is true.
     */
    public static void changePassword(final Context context, String oldPassword, final String newPassword, final OnAccountListener accountListener) {
        showProgressDialog(context);

        MalangAPI.changePassword(context, getUserName(), oldPassword, newPassword, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                if (result) {
                    MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", newPassword);
                    accountListener.onSuccess();
                } else {
                    accountListener.onFailure(0);
                }
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }

        });
    }


    /**
     * isUserLogin controls two things: whether the dialog is shown, and whether the other-device
     * toast is suppressed. isUpdateDevice decides whether an account bound to a different device
     * is taken over by this one or rejected.
     */
    public static void signIn(final Context context, final String name, final String password, final OnAccountListener accountListener, final boolean isUpdateDevice, final boolean isUserLogin) {

        if (isUserLogin) {
            showProgressDialog(context);
        }

        MalangAPI.signIn(context, name, password, new MalangCallback<User>() {
            @Override
            public void onResponse(User user) {
                // The dialog closes here, before any follow-up updateUserInfo request, so those
                // follow-up requests run without a dialog.
                dismissProgressDialog();
                if (user == null) {
                    accountListener.onFailure(0);
                    return;
                }

                // isActive checks getUser(), the API's current user, not the user passed to this
                // callback. An account that signDrop marked with Deactivate ends in the else
                // branch and fails with 913.
                if (isActive()) {

                    // Login passes the device check when the stored DeviceId is empty or equals
                    // this device's id. For example, an account signed out through
                    // signOut(context, name, password, listener) has DeviceId "", so any device
                    // passes and then fills in its own id below.
                    if (TextUtils.isEmpty(user.getProperty(KEY_DEVICE_ID)) || MaDeviceUtil.getDeviceId(context).equals(user.getProperty(KEY_DEVICE_ID))) {
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserName", name);
                        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", password);

                        // The account is updated only when at least one of device id, country or
                        // language differs from this device. If all three already match, onSuccess
                        // fires without another request.
                        boolean isUpdateUser = false;

                        User user1 = getUser();
                        // If getUser() returns null at this point, no listener method is called.
                        if (user1 != null) {
                            if (user1.getProperty(KEY_DEVICE_ID) == null || user1.getProperty(KEY_DEVICE_ID).equals("")) {
                                user1.setProperty(KEY_DEVICE_ID, MaDeviceUtil.getDeviceId(context));
                                isUpdateUser = true;
                            }
                            if (user1.getProperty(KEY_COUNTRY) == null || !user1.getProperty(KEY_COUNTRY).equals(MaDeviceUtil.getLocale(context))) {
                                user1.setProperty(KEY_COUNTRY, MaDeviceUtil.getLocale(context));
                                isUpdateUser = true;
                            }
                            // KEY_LANGUAGE is compared with and set to
                            // Locale.getDefault().getCountry(). Sign-up stores the same
                            // expression, so the two paths stay consistent.
                            if (user1.getProperty(KEY_LANGUAGE) == null || !user1.getProperty(KEY_LANGUAGE).equals(Locale.getDefault().getCountry())) {
                                user1.setProperty(KEY_LANGUAGE, Locale.getDefault().getCountry());
                                isUpdateUser = true;
                            }

                            if (!isUpdateUser) {
                                accountListener.onSuccess();
                            } else {
                                MalangAPI.updateUserInfo(context, user1, new MalangCallback<User>() {
                                    @Override
                                    public void onResponse(User arg0) {
                                        accountListener.onSuccess();
                                    }

                                    @Override
                                    public void onException(int code, Exception e) {
                                        accountListener.onFailure(code);
                                    }
                                });
                            }
                        }
                    } else {

                        // Takeover path. The device, locale and OS properties are overwritten so
                        // that the account is now bound to this device. Credentials are cached
                        // only after the server accepts the update.
                        if (isUpdateDevice) {

                            user.setProperty(KEY_DEVICE_ID, MaDeviceUtil.getDeviceId(context));
                            user.setProperty(KEY_COUNTRY, MaDeviceUtil.getLocale(context));
                            user.setProperty(KEY_LANGUAGE, Locale.getDefault().getCountry());
                            user.setProperty(KEY_OS_TYPE, "Android");
                            user.setProperty("password", password);

                            MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {
                                @Override
                                public void onResponse(User arg0) {
                                    MaPreference.setPreferences(OnceConstant.sContext, "KeyUserName", name);
                                    MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", password);
                                    accountListener.onSuccess();
                                }

                                @Override
                                public void onException(int code, Exception e) {
                                    accountListener.onFailure(code);
                                }
                            });
                        } else {

                            // The toast appears only when isUserLogin is false. signOut(context)
                            // clears the session and cached credentials, and 1401 tells the caller
                            // the account belongs to another device.
                            if (!isUserLogin) {
                                MaToast.show(context, MaResourceUtil.getStringResource(context, R.string.login_other_device_login));
                            }
                            signOut(context);
                            accountListener.onFailure(1401);
                        }
                    }

                } else {
                    // A deactivated account gets only MalangAPI.signOut, so the cached preference
                    // credentials are kept, and the caller receives 913.
                    MalangAPI.signOut(context);
                    accountListener.onFailure(913);
                }

            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }

        });
    }


    /**
     * True only when a current user exists and its Deactivate property is null. Any non-null
     * value, such as the "Y" written by signDrop, counts as deactivated.
     */
    private static boolean isActive() {
        User user = getUser();
        return user == null ? false : (getUser().getProperty(KEY_DEACTIVATE) == null);
    }


    /**
     * Signs in again to get a User object, then sets DeviceId to "" so that a later signIn from
     * any device passes the device check. The local signOut and onSuccess run only after the
     * server accepts the change.
     */
    public static void signOut(final Context context, final String name, final String password, final OnAccountListener accountListener) {
        showProgressDialog(context);

        MalangAPI.signIn(context, name, password, new MalangCallback<User>() {

            @Override
            public void onResponse(User user) {

                user.setProperty(KEY_DEVICE_ID, "");

                user.setProperty("password", password);

                MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {

                    @Override
                    public void onResponse(User user) {
                        dismissProgressDialog();
                        signOut(context);
                        accountListener.onSuccess();
                    }

                    @Override
                    public void onException(int code, Exception e) {
                        dismissProgressDialog();
                        accountListener.onFailure(code);
                    }
                });
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }
        });
    }


    /**
     * Local sign-out. It ends the MalangAPI session and empties both cached credentials, but it
     * does not change the DeviceId stored on the server.
     */
    public static void signOut(Context context) {
        MalangAPI.signOut(context);
        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserName", "");
        MaPreference.setPreferences(OnceConstant.sContext, "KeyUserPassword", "");
    }


    /**
     * Same flow as the credential-based signOut, but it also sets Deactivate to "Y". After this,
     * isActive returns false for this account and signIn fails with 913.
     */
    public static void signDrop(final Context context, final String name, final String password, final OnAccountListener accountListener) {
        showProgressDialog(context);

        MalangAPI.signIn(context, name, password, new MalangCallback<User>() {

            @Override
            public void onResponse(User user) {

                user.setProperty(KEY_DEVICE_ID, "");
                user.setProperty(KEY_DEACTIVATE, "Y");

                user.setProperty("password", password);
                MalangAPI.updateUserInfo(context, user, new MalangCallback<User>() {

                    @Override
                    public void onResponse(User user) {
                        dismissProgressDialog();
                        signOut(context);
                        accountListener.onSuccess();
                    }

                    @Override
                    public void onException(int code, Exception e) {
                        dismissProgressDialog();
                        accountListener.onFailure(code);
                    }
                });
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }
        });
    }

    /**
     * Builds one JSON record from the content's "_id" and title, the caller's email and name, the
     * locally stored profile preferences, the device locale and the history count from the
     * database, then sends it.
     */
    public static void uploadEventData(final Context context, final String email, final String name, Content content, final OnAccountListener accountListener) {
        showProgressDialog(context);

        JsonObject object = new JsonObject();

        object.addProperty(KEY_OS_TYPE, "Android");
        object.addProperty("id", content.getProperty("_id"));
        object.addProperty("email", email);
        object.addProperty(KEY_USER_NAME, name);
        object.addProperty("title", content.getTitle());
        // The profile values come from local preferences, from the logged-in or "_local" keys
        // depending on "is_done_login", not from the server User.
        object.addProperty(KEY_BIRTHDAY, getPreferenceUserBirthYear());
        // The boolean gender is sent as "W" or "M". Because getPreferenceUserGender defaults to
        // true, an unset gender is sent as "W".
        object.addProperty(KEY_GENDER, getPreferenceUserGender() ? "W" : "M");
        object.addProperty(KEY_PREPARE_PREGNANCY, getPreferenceUserPreparePregnancy());
        object.addProperty(KEY_COUNTRY, MaDeviceUtil.getLocale(context));
        object.addProperty("MesnsesCount", MagicdayHistoryDatabaseHelper.GetHistoryCount(OnceConstant.sContext));


        // If the package lookup throws, the stack trace is printed and the request goes out
        // without the AppVersion field.
        try {
            object.addProperty(KEY_APP_VERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MalangAPI.sendEventData(context, object, new MalangCallback<Boolean>() {

            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                accountListener.onSuccess();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }
        });
    }

    /**
     * KEY_USER_NAME carries the email here. Device model, OS release and locale are added so each
     * report identifies its device.
     */
    public static void uploadProblemReport(final Context context, final String email, final String problemContent, final OnAccountListener accountListener) {
        showProgressDialog(context);

        JsonObject object = new JsonObject();
        object.addProperty(KEY_OS_TYPE, "Android");
        object.addProperty(KEY_USER_NAME, email);
        object.addProperty(KEY_PROBLEM_CONTENT, problemContent);
        object.addProperty(KEY_DEVICE_NAME, Build.MODEL);
        object.addProperty(KEY_OS_VERSION, Build.VERSION.RELEASE);
        object.addProperty(KEY_COUNTRY, MaDeviceUtil.getLocale(context));

        // A failed package lookup is ignored, and the report is sent without AppVersion.
        try {
            object.addProperty(KEY_APP_VERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }

        MalangAPI.sendProblemReport(context, object, new MalangCallback<Boolean>() {

            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                accountListener.onSuccess();
            }

            @Override
            public void onException(int code, Exception e) {
                dismissProgressDialog();
                accountListener.onFailure(code);
            }
        });
    }


    /**
     * A null context skips the dialog, but the request still goes ahead. Any exception from
     * creating or showing the dialog is swallowed, and the field may then hold a dialog that never
     * appeared; dismissProgressDialog ignores it because of its isShowing check.
     */
    private static void showProgressDialog(Context context) {
        if (context == null) return;
        try {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading");
            mProgressDialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Acts only on a dialog that is showing. The field is cleared only after a successful dismiss,
     * so a dialog that was never shown stays referenced until the next showProgressDialog replaces
     * it.
     */
    private static void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    // Signed-in users and local users keep their settings under separate preference keys
    public static void setPreferencePreparePregnancy(boolean isPrepare) {
        // The key is chosen by the login state at the time of the call. For example, a value
        // written while logged out goes to "prepare_local", and getPreferenceUserPreparePregnancy
        // will not see it after "is_done_login" becomes true.
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            MaPreference.setPreferences(OnceConstant.sContext, "prepare", isPrepare);
        } else {
            MaPreference.setPreferences(OnceConstant.sContext, "prepare_local", isPrepare);
        }
    }

    /**
     * Returns true when nothing has been stored for the current mode, so an unset gender reads as
     * woman.
     */
    public static boolean getPreferenceUserGender() {

        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            return MaPreference.getPreferences(OnceConstant.sContext, "is_women", true);
        } else {
            return MaPreference.getPreferences(OnceConstant.sContext, "is_women_local", true);
        }
    }


    public static void setPreferenceUserGender(boolean isWoman) {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            MaPreference.setPreferences(OnceConstant.sContext, "is_women", isWoman);
        } else {
            MaPreference.setPreferences(OnceConstant.sContext, "is_women_local", isWoman);
        }
    }

    /**
     * Returns 0 when the year is unset for the current mode. isContainUserBirthYear tells an unset
     * year apart from a stored 0.
     */
    public static int getPreferenceUserBirthYear() {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            return MaPreference.getPreferences(OnceConstant.sContext, "birth_year", 0);
        } else {
            return MaPreference.getPreferences(OnceConstant.sContext, "birth_year_local", 0);
        }
    }

    public static void setPreferenceUserBirthYear(int year) {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            MaPreference.setPreferences(OnceConstant.sContext, "birth_year", year);
        } else {
            MaPreference.setPreferences(OnceConstant.sContext, "birth_year_local", year);
        }
    }

    public static boolean getPreferenceUserPreparePregnancy() {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            return MaPreference.getPreferences(OnceConstant.sContext, "prepare", false);
        } else {
            return MaPreference.getPreferences(OnceConstant.sContext, "prepare_local", false);
        }
    }


    /**
     * Checks only whether the key for the current login mode exists, not the value stored under
     * it.
     */
    public static boolean isContainUserBirthYear() {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            return MaPreference.isContain(OnceConstant.sContext, "birth_year");
        } else {
            return MaPreference.isContain(OnceConstant.sContext, "birth_year_local");
        }
    }

    /**
     * Returns 0 when nothing has been stored for the current mode.
     */
    public static int getPreferenceUserShareMagazine() {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            return MaPreference.getPreferences(OnceConstant.sContext, "share_magazine", 0);
        } else {
            return MaPreference.getPreferences(OnceConstant.sContext, "share_magazine_local", 0);
        }
    }

    public static void setPreferenceUserShareMagazine(int alarm) {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            MaPreference.setPreferences(OnceConstant.sContext, "share_magazine", alarm);
        } else {
            MaPreference.setPreferences(OnceConstant.sContext, "share_magazine_local", alarm);
        }
    }

    /**
     * Returns "kg" when no unit has been stored for the current mode.
     */
    public static String getPreferenceMeasureWeight() {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            return MaPreference.getPreferences(OnceConstant.sContext, "measure_weight", "kg");
        } else {
            return MaPreference.getPreferences(OnceConstant.sContext, "measure_weight_local", "kg");
        }
    }

    public static void setPreferenceMeasureWeight(String measure) {
        if (MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
            MaPreference.setPreferences(OnceConstant.sContext, "measure_weight", measure);
        } else {
            MaPreference.setPreferences(OnceConstant.sContext, "measure_weight_local", measure);
        }
    }
}
