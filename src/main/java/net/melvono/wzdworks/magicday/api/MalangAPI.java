/*
 * Client for the app's backend REST service, plus local storage for the signed-in user, viewed
 * content and campaign show limits. Each network method builds a URL from mUrl (verifyPurchase
 * uses its own fixed host), serializes parameters with Gson or org.json, and sends them through
 * OkHttpRequest.get or postJson. It then turns the JSON reply into model objects, or a boolean
 * from its "result" member, delivered through MalangCallback onResponse or onException. The
 * signed-in user is cached in mUser and persisted as JSON under KEY_USER; getCurrentUser falls
 * back to an older encrypted record read by getUserString and decrypt. Several replies that carry
 * a "user" object replace the cached user as a side effect, and init must run first so mContext is
 * set for preference writes.
 */
package net.melvono.wzdworks.magicday.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import net.melvono.wzdworks.magicday.api.activity.CampaignActivity;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Campaign;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.api.scheme.News;
import net.melvono.wzdworks.magicday.api.scheme.User;
import net.melvono.wzdworks.magicday.api.util.OkHttpRequest;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.terms.AppTerms;
import net.melvono.wzdworks.magicday.view.today.BannerListData;
import net.melvono.wzdworks.magicday.view.today.ContraceptiveTipData;

import org.json.JSONObject;

/**
 * Every member is static, so the cached user, base URL, preferences handle and date format are
 * shared by all callers in the process.
 */
public class MalangAPI {

    /**
     * Name of the separate SharedPreferences file that holds the older encrypted user record read
     * by getUserString and wiped by clearUserString.
     */
    private static final String DEFAULT_PREFERENCES_NAME = "BaasioPreferences";
    /**
     * Key in that file whose string is used as the salt for decrypt; getUserString treats an empty
     * value as no stored user.
     */
    private static final String SHARED_PREFERENCE_NAME_SECRET_UUID = "baasio_user_secret";
    /**
     * Key in that file holding the Base64 ciphertext of the user JSON.
     */
    private static final String SHARED_PREFERENCE_NAME_USER_STRING = "baasio_user_data";

    /**
     * Application context saved by init. Until init runs it is null, and setCurrentUser and the
     * fallback in getCurrentUser pass that null on.
     */
    private static Context mContext;
    /**
     * Password characters for the PBE key built in decrypt. They and the stored salt must match
     * those used when the record was written, or decryption fails.
     */
    private static final char[] SEKRIT = new String("REPLACE_WITH_SECRET").toCharArray();
    /**
     * Base prefix for every endpoint path except verifyPurchase; init may replace it from a system
     * property.
     */
    private static String mUrl = "https://service.example";
    /**
     * Lazily opened by getPreference; the first context passed in decides which file handle is
     * kept.
     */
    private static SharedPreferences mPreferences;
    private static final String TAG = "MalangAPI";

    private static Gson mGson = new Gson();

    /**
     * In-memory copy of the signed-in user. Null means either not yet loaded or signed out, and
     * getCurrentUser retries storage whenever it is null.
     */
    private static User mUser;

    /**
     * Preference key holding the current user as JSON text; an empty string stands for no user.
     */
    private static final String KEY_USER = "KeyUser";

    /**
     * Preference key holding a JSON object that maps each viewed content id to the yyyyMMdd day it
     * was last viewed.
     */
    private static final String KEY_TODAY_CONTENT_IDS = "KeyTodayContentIds";
    /**
     * One shared yyyyMMdd formatter used for view dates and for the per-day campaign counter keys,
     * so both agree on what "today" is.
     */
    private static SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * A null context returns at once and keeps any earlier state. Otherwise the application
     * context is kept so no Activity is held by this static field, and the "malang.url" property
     * replaces mUrl only when set, with the current mUrl as default.
     */
    public static void init(Context context) {
        if(context == null) return;
        mContext = context.getApplicationContext();
        mUrl = System.getProperty("malang.url", mUrl); // a local stand-in for tests and runs (README)
    }

    /**
     * Loads the user lazily on first use. It reads KEY_USER first; if that is empty it falls back
     * to the legacy encrypted record. Parse or decryption failures, including the RuntimeException
     * from decrypt, end in a null result. When both stores are empty it returns null and tries
     * again on the next call.
     */
    public static User getCurrentUser(){
        if(mUser == null){
            try{
                // Reads through OnceConstant.sContext rather than mContext, so this path works
                // even when init has not been called.
                String userJson = MaPreference.getPreferences(OnceConstant.sContext, KEY_USER, "");
                if(!TextUtils.isEmpty(userJson)){
                    JsonObject userObject = mGson.fromJson(userJson, JsonObject.class);
                    mUser = new User(userObject);
                }
                else{
                    // getUserString returns "" when either the salt or the ciphertext is missing,
                    // so this one emptiness check covers an absent legacy record. A user found
                    // here is not written back to KEY_USER, so the decryption repeats after each
                    // restart until setCurrentUser is called.
                    userJson = MalangAPI.getUserString(mContext);
                    if(!TextUtils.isEmpty(userJson)){
                        JsonObject object = mGson.fromJson(userJson, JsonObject.class);
                        mUser = new User(object);
                    }
                }
            }
            catch(Exception e){
                // Any malformed stored JSON or User construction failure leaves the caller
                // treating the user as signed out instead of crashing.
                mUser = null;
            }
        }
        return mUser;
    }
////////////////////////////////////////////////////////////////////////////////////////////
    // User
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static void setCurrentUser(User user){
        if(user == null){
            MaPreference.setPreferences(mContext, KEY_USER, "");
        }
        else {
            MaPreference.setPreferences(mContext, KEY_USER, mGson.toJson(user.getJsonObject()));
        }

        mUser = user;
    }

    /**
     * Both stores must be cleared. After setCurrentUser(null) the cache is null, so without
     * clearUserString the next getCurrentUser would decrypt the legacy record and bring the user
     * back. clearUserString empties that whole preference file, not only the user keys.
     */
    public static void signOut(Context context){
        setCurrentUser(null);
        MalangAPI.clearUserString(context);
    }

    /**
     * Posts username, email, password and accountType. The accountType is the prefix before the
     * first colon of id, for example "sns:123" gives "sns", while "alice" has no colon and gives
     * "Email". A reply carrying "user" is stored and returned as the current user; any other reply
     * gives onException(0, null).
     */
    public static void signUp(Context context, String id, String email, String password, final MalangCallback<User> listener) {
        String url = mUrl + "/api/v1/user/signUp";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", id);
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            String snsType = getTypeSNSId(id);
            jsonObject.put("accountType", (TextUtils.isEmpty(snsType) == true ? "Email": snsType));
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpRequest.postJson(url, jsonObject.toString(), new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                // Gson's getAsJsonObject returns null when the member is absent, which this check
                // uses to spot a reply without a user.
                if (json.getAsJsonObject("user") != null) {
                    MalangAPI.setCurrentUser(new User(json.getAsJsonObject("user")));

                    // getCurrentUser returns the user just stored, because setCurrentUser filled
                    // mUser.
                    listener.onResponse(getCurrentUser());
                } else {
                    listener.onException(0, null);
                }
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                // A 403 from the server reaches the listener as 913; every other code passes
                // through unchanged.
                if (errorCode == 403) errorCode = 913;
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Same flow as signUp with only username and password. A reply with "user" replaces the cached
     * user, and a 403 or 404 reaches the listener as 201.
     */
    public static void signIn(Context context, String id, String password, final MalangCallback<User> listener) {
        String url = mUrl + "/api/v1/user/signIn";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", id);
            jsonObject.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpRequest.postJson(url, jsonObject.toString(), new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                if (json.getAsJsonObject("user") != null) {
                    MalangAPI.setCurrentUser(new User(json.getAsJsonObject("user")));

                    listener.onResponse(getCurrentUser());
                } else {
                    listener.onException(0, null);
                }
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                if (errorCode == 403 || errorCode == 404) errorCode = 201;

                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * userId is appended to the path as given, and the listener receives the boolean "result"
     * member of the reply.
     */
    public static void isSignedUser(Context context, String userId, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/user/isSignedUser/" + userId;

        OkHttpRequest.get(url, new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                listener.onResponse(json.get("result").getAsBoolean());
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Posts the credentials and reports the server's "result". The cached user and stored records
     * are left alone; callers clear them separately, for example with signOut.
     */
    public static void deleteUser(Context context, String userId, String password, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/user/deleteUser";
        JsonObject param = new JsonObject();
        param.addProperty("username", userId);
        param.addProperty("password", password);

        OkHttpRequest.postJson(url, mGson.toJson(param), new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                listener.onResponse(json.get("result").getAsBoolean());
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Looks up an account by the email placed in the path and hands back the reply's "username"
     * string.
     */
    public static void getUserId(Context context, String email, final MalangCallback<String> listener) {
        String url = mUrl + "/api/v1/user/getId/" + email;

        OkHttpRequest.get(url, new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                listener.onResponse(json.get("username").getAsString());
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Fetches fresh account data for the cached user and replaces the cache with it. It needs a
     * current user, because getId is called on it before any request is made.
     */
    public static void updateUserInfo(Context context, final MalangCallback<User> listener) {
        String url = mUrl + "/api/v1/user/getInfo/" + MalangAPI.getCurrentUser().getId();

        OkHttpRequest.get(url, new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                if (json.getAsJsonObject("user") != null) {
                    MalangAPI.setCurrentUser(new User(json.getAsJsonObject("user")));

                    listener.onResponse(getCurrentUser());
                } else {
                    listener.onException(0, null);
                }
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Sends the given user as JSON and adopts the user the server returns. If any exception is
     * thrown while building or sending the request, it is only printed and the listener is never
     * called.
     */
    public static void updateUserInfo(Context context, User user, final MalangCallback<User> listener) {
        String param = mGson.toJson(user.getJsonObject());

        String url = mUrl + "/api/v1/user/updateInfo";
        try {
            JSONObject jsonObject = new JSONObject(param);
            // When the user JSON lacks a password, the one held by AccountManager is added so the
            // request still carries credentials.
            if (!jsonObject.has("password"))
                jsonObject.put("password", AccountManager.getUserPassword());

            OkHttpRequest.postJson(url, jsonObject.toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    // Empty or null replies, and replies without the text "user" anywhere, fail
                    // with onException(0, null) before any parsing. The substring test is only a
                    // quick filter; the member check below decides.
                    if (result != null && result.length() != 0) {
                        if (result.contains("user")) {
                            JsonObject json = mGson.fromJson(result, JsonObject.class);
                            if (json.isJsonNull()) {
                                listener.onException(0, null);
                                return;
                            }

                            // A reply that mentions "user" but has no "user" object member is
                            // rejected here.
                            if (json.getAsJsonObject("user") == null) {
                                listener.onException(0, null);
                                return;
                            }

                            MalangAPI.setCurrentUser(new User(json.getAsJsonObject("user")));

                            listener.onResponse(MalangAPI.getCurrentUser());
                        }
                        else{
                            listener.onException(0, null);
                        }
                    }
                    else{
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the username with the lowercased device locale under "Country", capitalized unlike the
     * "country" key used by other requests.
     */
    public static void resetPassword(Context context, String userId, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/user/resetPassword";
        JsonObject param = new JsonObject();
        param.addProperty("username", userId);
        param.addProperty("Country", MaDeviceUtil.getLocale(context).toLowerCase());

        OkHttpRequest.postJson(url, mGson.toJson(param), new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                listener.onResponse(json.get("result").getAsBoolean());
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Sends username, current password and new_password, and passes back the boolean "result". The
     * cached user is not changed.
     */
    public static void changePassword(Context context, String userId, String currentPassword, String newPassword, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/user/changePassword";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userId);
            jsonObject.put("password", currentPassword);
            jsonObject.put("new_password", newPassword);

            OkHttpRequest.postJson(url, jsonObject.toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // 배너 리스트
    ///////////////////////////////////////////////////////////////////////////////////////////
    public static void getBanner(Context context, final MalangCallback<List<BannerListData>> listener) {
        String url = mUrl + "/api/v1/banner/getBannerList/" + MaDeviceUtil.getLocale(context).toLowerCase() + "/android";

        // This try only catches exceptions thrown while the request is being issued; exceptions
        // inside the callbacks are outside it.
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    MaLog.i(TAG, "response = " + result);
                    JsonObject jsonObject = mGson.fromJson(result, JsonObject.class);
                    if (jsonObject.getAsJsonArray("banners") != null) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("banners");
                        List<BannerListData> list = new ArrayList<BannerListData>();
                        for (JsonElement jsonElement : jsonArray) {
                            BannerListData bannerListData = new BannerListData(jsonElement.getAsJsonObject());
                            list.add(bannerListData);
                        }
                        listener.onResponse(list);
                    } else {
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET to the showBanner path for one banner id; the listener receives the reply's boolean
     * "result".
     */
    public static void showBanner(Context context, String bannerId, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/banner/showBanner/" + bannerId;
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET to the clickBanner path for one banner id; the listener receives the reply's boolean
     * "result".
     */
    public static void clickBanner(Context context, String bannerId, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/banner/clickBanner/" + bannerId;
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    // 추첨 응모 관련
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static void sendEventData(Context context, JsonObject param, final MalangCallback<Boolean> listener) {
        // The caller's Gson object is written to text and parsed again by org.json before posting.
        // The body sent is the same JSON, but the JSONObject constructor can throw, which the
        // catch below absorbs.
        String params = mGson.toJson(param);
        String url = mUrl + "/api/v1/content/participateEventsCountents";
        try {
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    // When the reply includes a user, the cache is replaced before the listener
                    // runs, so the listener already sees the updated getCurrentUser.
                    if (json.getAsJsonObject("user") != null) {
                        MalangAPI.setCurrentUser(new User(json.getAsJsonObject("user")));
                    }
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
          }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // 기타 저장
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static void sendProblemReport(Context context, JsonObject param, final MalangCallback<Boolean> listener) {
        // Posts the caller-built report object unchanged and passes back the reply's boolean
        // "result".
        String params = mGson.toJson(param);
        String url = mUrl + "/api/v1/user/sendProblemReport";
        try {
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveObject(Context context, String tableName, JsonObject param, final MalangCallback<Boolean> listener) {
        String params = mGson.toJson(param);
        // tableName becomes a path segment as given, so one generic endpoint stores objects for
        // any table the caller names.
        String url = mUrl + "/api/v1/common/save/" + tableName;
        try {
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // 컨텐츠
    ///////////////////////////////////////////////////////////////////////////////////////////
    public static void getContents(Context context, final MalangCallback<List<Content>> listener) {
        // Same locale and platform path pattern as getBanner. Each element of "contents" becomes a
        // Content, and a missing array gives onException(0, null).
        String url = mUrl + "/api/v1/content/getContents/" + MaDeviceUtil.getLocale(context).toLowerCase() + "/android";
        MaLog.d(TAG, "requestUrl = ", url);

        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject jsonObject = mGson.fromJson(result, JsonObject.class);
                    if (jsonObject.getAsJsonArray("contents") != null) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("contents");
                        List<Content> list = new ArrayList<Content>();
                        for (JsonElement jsonElement : jsonArray) {
                            Content content = new Content(jsonElement.getAsJsonObject());
                            list.add(content);
                        }
                        listener.onResponse(list);
                    } else {
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getContent(Context context, String id, final MalangCallback<Content> listener) {
        // Fetches one item by id; a reply without a "content" object gives onException(0, null).
        String url = mUrl + "/api/v1/content/getContent/" + id;
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject jsonObject = mGson.fromJson(result, JsonObject.class);
                    if (jsonObject.getAsJsonObject("content") != null) {
                        JsonObject content = jsonObject.getAsJsonObject("content");
                        Content _content = new Content(content.getAsJsonObject());
                        listener.onResponse(_content);
                    } else {
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the content id with today's yyyyMMdd date. addProperty replaces an existing id, so
     * each id keeps only its latest view day. Entries are never removed here; getTodayContent just
     * ignores old ones.
     */
    public static void viewTodayContent(Context context, String id) {
        String ids = MaPreference.getPreferences(context, KEY_TODAY_CONTENT_IDS, "");
        // An empty stored string parses to null, which the check below replaces with a new object.
        JsonObject jsonObject = mGson.fromJson(ids, JsonObject.class);

        if (jsonObject == null) {
            jsonObject = new JsonObject();
        }
        jsonObject.addProperty(id, mFormat.format(new Date()));
        MaPreference.setPreferences(context, KEY_TODAY_CONTENT_IDS, jsonObject.toString());
    }

    /**
     * Asks the server for one content item. The request carries header as "level", the lowercased
     * locale as "country", and the ids recorded by viewTodayContent that fall inside the date
     * window below.
     */
    public static void getTodayContent(Context context, int header, final MalangCallback<Content> listener) {
        String url = mUrl + "/api/v1/content/getTodayContent";
        try {
            JsonObject param = new JsonObject();
            param.addProperty("level", header);
            param.addProperty("country", MaDeviceUtil.getLocale(context).toLowerCase());

            String string = MaPreference.getPreferences(context, KEY_TODAY_CONTENT_IDS, "");
            JsonObject jsonObject = mGson.fromJson(string, JsonObject.class);
            List<String> list = new ArrayList<String>();
            if (jsonObject == null) {
                jsonObject = new JsonObject();
            }

            // Only ids viewed within the last 60 days are sent
            Calendar calendar = Calendar.getInstance();
            // The cutoff keeps the current time of day, while stored dates parse to midnight. If
            // the call runs at 10:00 on day D, the cutoff is 10:00 on day D-60. An entry for day
            // D-60 is not after it and is skipped, while one for day D-59 is sent.
            calendar.add(Calendar.DAY_OF_YEAR, -60);
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                try {
                    Date date = mFormat.parse(entry.getValue().getAsString());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    if (cal.after(calendar)) {
                        list.add(entry.getKey());
                    }
                } catch (Exception e) {
                    // A malformed date skips only its own entry; the rest of the loop continues.
                    e.printStackTrace();
                }
            }

            // The ids go as a JSON array of strings; with nothing recent it is an empty array.
            param.add("ids", mGson.toJsonTree(list));
            OkHttpRequest.postJson(url, mGson.toJson(param), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    // A JSON null "content" prints as the text "null", and that case is reported
                    // as onException(0, null).
                    if (!json.get("content").toString().equals("null")) {
                        listener.onResponse(new Content(json.getAsJsonObject("content")));
                    } else {
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a current user it returns at once and the listener is never called. Otherwise it
     * sends the username and the content's _id, refreshes the cached user when the reply has one,
     * then reports "result".
     */
    public static void likeContent(Context context, final Content content, final MalangCallback<Boolean> listener) {
        if (MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/content/likeContent";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        param.addProperty("id", content.getProperty("_id"));
        String params = mGson.toJson(param);
        try {
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if (json.getAsJsonObject("user") != null) {
                        MalangAPI.setCurrentUser(new User(json.getAsJsonObject("user")));
                    }
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of likeContent against the unlikeContent endpoint: same signed-out early return
     * without a callback, same user refresh.
     */
    public static void unlikeContent(Context context, final Content content, final MalangCallback<Boolean> listener) {
        if (MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/content/unlikeContent";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        param.addProperty("id", content.getProperty("_id"));
        String params = mGson.toJson(param);
        try {
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if (json.getAsJsonObject("user") != null) {
                        MalangAPI.setCurrentUser(new User(json.getAsJsonObject("user")));
                    }
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareContent(Context context, Content content, final MalangCallback<Boolean> listener) {
        // The content's _id is placed in the path; the listener receives the reply's boolean
        // "result".
        String url = mUrl + "/api/v1/content/shareContent/" + content.getProperty("_id");

        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a view to the server and records it locally for getTodayContent.
     */
    public static void viewContent(Context context, Content content, final MalangCallback<Boolean> listener) {
        try {
            String url = mUrl + "/api/v1/content/viewContent/" + content.getProperty("_id");
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
            // The local record is written right after the request is issued, whatever the server
            // later replies.
            viewTodayContent(context, content.getProperty("_id"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without any callback when no user is signed in. The histories are sent as a Gson
     * tree, and the listener receives the list parsed from the reply's "histories" array, not the
     * list passed in.
     */
    public static void insertHistory(Context context, List<HistoryData> histories, final MalangCallback<List<HistoryData>> listener) {
        if (MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/history/insert";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        param.add("histories", mGson.toJsonTree(histories));

        try {
            String params = mGson.toJson(param);
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if (!json.has("histories")) {
                        listener.onException(0, null);
                    } else {
                        // The anonymous TypeToken subclass keeps the element type at runtime, so
                        // Gson builds HistoryData objects instead of generic maps.
                        Type type = new TypeToken<ArrayList<HistoryData>>() {
                        }.getType();
                        List<HistoryData> list = mGson.fromJson(json.get("histories").getAsJsonArray(), type);
                        listener.onResponse(list);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes server copies of the given histories by their insert ids. It returns silently, with
     * no callback, when no user or no username is available.
     */
    public static void deleteHistory(Context context, List<HistoryData> histories, final MalangCallback<Boolean> listener) {
        if(MalangAPI.getCurrentUser() == null) return;

        String userId = MalangAPI.getCurrentUser().getUsername();
        if (userId == null || userId.length() == 0) return;

        String url = mUrl + "/api/v1/history/delete";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        List<String> list = new ArrayList<String>();

        for (HistoryData history : histories) {
            String id = history.getInsertId();
            // Histories without an insert id are left out. For example, ids "x", "" and null
            // produce ["x"], and an all-empty input still posts an empty list.
            if(id == null || id.length() == 0) continue;

            list.add(id);
        }
        param.add("ids", mGson.toJsonTree(list));
        try {
            String params = mGson.toJson(param);
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getAllHistories(Context context, final MalangCallback<List<HistoryData>> listener) {
        if(MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/history/getAllHistory/" + MalangAPI.getCurrentUser().getUsername();
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);

                    if (!json.has("histories")) {
                        listener.onException(0, null);
                    } else {
                        Type type = new TypeToken<ArrayList<HistoryData>>() {}.getType();
                        List<HistoryData> list = mGson.fromJson(json.get("histories").getAsJsonArray(), type);
                        listener.onResponse(list);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calendar counterpart of insertHistory: no callback without a user, and the listener receives
     * the list parsed from "calendars".
     */
    public static void insertCalendar(Context context, List<CalendarData> calendars, final MalangCallback<List<CalendarData>> listener) {
        if (MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/calendar/insert";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        param.add("calendars", mGson.toJsonTree(calendars));
        try{
            String params = mGson.toJson(param);
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if (!json.has("calendars")){
                        listener.onException(0, null);
                    }
                    else {
                        Type type = new TypeToken<ArrayList<CalendarData>>() {
                        }.getType();
                        List<CalendarData> list = mGson.fromJson(json.get("calendars").getAsJsonArray(), type);
                        listener.onResponse(list);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the insert id of every calendar entry. Unlike deleteHistory, null or empty ids are not
     * filtered out; Gson writes a null id as a JSON null element.
     */
    public static void deleteCalendar(Context context, List<CalendarData> calendars, final MalangCallback<Boolean> listener) {
        if (MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/calendar/delete";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        List<String> list = new ArrayList<String>();
        for (CalendarData calendar : calendars) {
            list.add(calendar.getInsertId());
        }
        param.add("ids", mGson.toJsonTree(list));
        try {
            String params = mGson.toJson(param);
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all calendar entries for the cached username; a reply without "calendars" gives
     * onException(0, null).
     */
    public static void getAllCalendars(Context context, final MalangCallback<List<CalendarData>> listener) {
        if(MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/calendar/getAllCalendar/" + MalangAPI.getCurrentUser().getUsername();

        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if (!json.has("calendars")) {
                        listener.onException(0, null);
                    } else {
                        Type type = new TypeToken<ArrayList<CalendarData>>() {}.getType();
                        List<CalendarData> list = mGson.fromJson(json.get("calendars").getAsJsonArray(), type);
                        listener.onResponse(list);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Contraceptive counterpart of insertCalendar, reading the "contraceptives" array from the
     * reply.
     */
    public static void insertContraceptive(Context context, List<ContraceptiveData> contraceptives, final MalangCallback<List<ContraceptiveData>> listener) {
        if(MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/contraceptive/insert";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        param.add("contraceptives", mGson.toJsonTree(contraceptives));
        try {
            String params = mGson.toJson(param);
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if (!json.has("contraceptives")) {
                        listener.onException(0, null);
                    } else {
                        Type type = new TypeToken<ArrayList<ContraceptiveData>>() {}.getType();
                        List<ContraceptiveData> list = mGson.fromJson(json.get("contraceptives").getAsJsonArray(), type);
                        listener.onResponse(list);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteContraceptive(Context context, List<ContraceptiveData> contraceptive, final MalangCallback<Boolean> listener) {
        if(MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/contraceptive/delete";
        JsonObject param = new JsonObject();
        param.addProperty("username", MalangAPI.getCurrentUser().getUsername());
        List<String> list = new ArrayList<String>();
        for (ContraceptiveData _contraceptive : contraceptive) {
            // Reads the mInsertId field directly, with no filtering of empty values.
            list.add(_contraceptive.mInsertId);
        }
        param.add("ids", mGson.toJsonTree(list));

        try {
            String params = mGson.toJson(param);
            OkHttpRequest.postJson(url, new JSONObject(params).toString(), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all contraceptive records for the cached username; a reply without "contraceptives"
     * gives onException(0, null).
     */
    public static void getAllContraceptive(Context context, final MalangCallback<List<ContraceptiveData>> listener) {
        if(MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/contraceptive/getAllContraceptive/" + MalangAPI.getCurrentUser().getUsername();
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if (!json.has("contraceptives")) {
                        listener.onException(0, null);
                    } else {
                        Type type = new TypeToken<ArrayList<ContraceptiveData>>() {}.getType();
                        List<ContraceptiveData> list = mGson.fromJson(json.get("contraceptives").getAsJsonArray(), type);
                        listener.onResponse(list);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getAllContraceptiveTip(Context context, final MalangCallback<List<ContraceptiveTipData>> listener) {
        // The user is not part of this URL, yet a signed-out caller still gets no request and no
        // callback.
        if(MalangAPI.getCurrentUser() == null) return;

        String url = mUrl + "/api/v1/contraceptivetip/getContraceptiveTipList/" + MaDeviceUtil.getLocale(context).toLowerCase() + "/android";
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    MaLog.d(TAG, "response = ", result);
                    JsonObject jsonObject = mGson.fromJson(result, JsonObject.class);
                    // Each element of "contraceptivetips" becomes a ContraceptiveTipData, and a
                    // missing array gives onException(0, null).
                    if (jsonObject.getAsJsonArray("contraceptivetips") != null) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("contraceptivetips");
                        List<ContraceptiveTipData> list = new ArrayList<ContraceptiveTipData>();
                        for (JsonElement jsonElement : jsonArray) {
                            ContraceptiveTipData tipData = new ContraceptiveTipData(jsonElement.getAsJsonObject());
                            list.add(tipData);
                        }
                        listener.onResponse(list);
                    } else {
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for a campaign matched to this device and user: platform, version code (0
     * when lookup fails), locale, whether a user is available, gender, birth year and up to three
     * custom values.
     */
    public static void requestCampaign(Context context, String name, String group, String channel, final MalangCallback<Campaign> listener) {
        String url = mUrl + "/api/v1/campaign/requestCampaign";
        JsonObject param = new JsonObject();
        param.addProperty("osType", "android");
        param.addProperty("appVersion", MalangAPI.getVersionCode(context));
        param.addProperty("country", MaDeviceUtil.getLocale(context).toLowerCase());
        // This is true when a user is cached or can be loaded from either store.
        param.addProperty("isUser", MalangAPI.getCurrentUser() != null);
        Boolean isWomen = true;

        try{
            // When the AccountManager read throws, the gender is taken from the "is_women"
            // preference (default true). It is copied to "is_women_local" and into AccountManager,
            // then read again through AccountManager. That second read is outside any try, so an
            // exception there leaves requestCampaign.
            isWomen = AccountManager.getPreferenceUserGender();
        }
        catch (Exception e){
            isWomen = MaPreference.getPreferences(OnceConstant.sContext, "is_women", true);
            MaPreference.setPreferences(OnceConstant.sContext, "is_women_local", isWomen.booleanValue());
            AccountManager.setPreferenceUserGender(isWomen.booleanValue());
            isWomen = AccountManager.getPreferenceUserGender();
        }

        param.addProperty("gender", (isWomen == true ? "Female" : "Male"));
        param.addProperty("birth", AccountManager.getPreferenceUserBirthYear());
        // Custom fields are added only when non-empty, so the server sees no difference between an
        // empty value and an omitted one.
        if (!TextUtils.isEmpty(name)) param.addProperty("custom1", name);
        if (!TextUtils.isEmpty(group)) param.addProperty("custom2", group);
        if (!TextUtils.isEmpty(channel)) param.addProperty("custom3", channel);

        try {
            OkHttpRequest.postJson(url, mGson.toJson(param), new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    // Uses has rather than a null check, so a reply with "campaign" present always
                    // goes on to the Campaign constructor.
                    if (json.has("campaign")) {
                        listener.onResponse(new Campaign(json.getAsJsonObject("campaign")));
                    } else {
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a campaign only while both its all-time and today's counters are under the campaign's
     * limits. Glide loads the image at 580 by 896 pixels without a view, and the activity starts
     * only once the image is ready. The context must be able to start an activity, since no
     * new-task flag is added.
     */
    public static void showCampaign(final Context context, final Campaign campaign) {
        // The total counter key is "Key" plus the campaign id. The daily key adds the yyyyMMdd
        // date, so a fresh daily counter begins each day and older daily keys stay in preferences.
        int totalCount = MaPreference.getPreferences(context, "Key" + campaign.getProperty("_id"), 0);
        int dayCount = MaPreference.getPreferences(context, "Key" + campaign.getProperty("_id") + mFormat.format(new Date()), 0);
        // With a total limit of 3, a day limit of 1 and counters 2 and 0, the campaign shows and
        // the counters become 3 and 1. A second call that day fails on the daily limit, and the
        // next day fails on the total limit.
        if (totalCount < campaign.getTotalLimit() && dayCount < campaign.getDayLimit()) {
            // Counters rise before the image loads, so a failed load still uses up a showing.
            MaPreference.setPreferences(context, "Key" + campaign.getProperty("_id"), (totalCount + 1));
            MaPreference.setPreferences(context, "Key" + campaign.getProperty("_id") + mFormat.format(new Date()), (dayCount + 1));
            Glide.with(context).load(campaign.getImageLink()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on with its default failure handling; no
                    // activity is started.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The activity receives the image link, the external link and the campaign id
                    // as extras.
                    Intent intent = new Intent(context, CampaignActivity.class);
                    intent.putExtra("imageLink", campaign.getImageLink());
                    intent.putExtra("externalLink", campaign.getExternalLink());
                    intent.putExtra("id", campaign.getProperty("_id"));
                    context.startActivity(intent);
                    // Returning true tells Glide this listener has handled the loaded resource.
                    return true;
                }
            }).into(580, 896);
        }
    }

    public static void showCampaign(final Context context, String id, final MalangCallback<Boolean> listener) {
        // Server-side counterpart that reports a showing of the campaign id and passes back the
        // reply's boolean "result".
        String url = mUrl + "/api/v1/campaign/showCampaign/" + id;
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clickCampaign(final Context context, String id, final MalangCallback<Boolean> listener) {
        // Reports a click on the campaign id and passes back the reply's boolean "result".
        String url = mUrl + "/api/v1/campaign/clickCampaign/" + id;
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    listener.onResponse(json.get("result").getAsBoolean());
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads articles and drops every one whose image URL is empty. For example, five articles with
     * two lacking images give a list of three; a reply without "articles" gives onException(0,
     * null).
     */
    public static void getNews(final MalangCallback<List<News>> listener) {
        String url = mUrl + "/api/v1/etc/getContents/";
        try {
            OkHttpRequest.get(url, new MalangCallback<String>() {
                @Override
                public void onResponse(String result) {
                    JsonObject jsonObject = mGson.fromJson(result, JsonObject.class);
                    if (jsonObject.getAsJsonArray("articles") != null) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("articles");
                        List<News> list = new ArrayList<News>();
                        for (JsonElement jsonElement : jsonArray) {
                            News news = new News(jsonElement.getAsJsonObject());
                            if(!TextUtils.isEmpty(news.getImageUrl()))
                                list.add(news);
                        }
                        listener.onResponse(list);
                    } else {
                        listener.onException(0, null);
                    }
                }

                @Override
                public void onException(int errorCode, Exception exception) {
                    listener.onException(errorCode, exception);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getAppTermsInfo(Context context, String uuid, final MalangCallback<AppTerms> listener) {
        // uuid is placed in the path followed by a trailing slash; the setter methods below post
        // to the same URL.
        String url = mUrl + "/api/v1/tos/" + uuid + "/";

        OkHttpRequest.get(url, new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    // A missing "result" makes get return null, and the exception that follows is
                    // caught below. Like a false result or a missing "tos", it ends in
                    // onException(0, null).
                    if(json.get("result").getAsBoolean() == true) {
                        if (json.has("tos")) {
                            listener.onResponse(new AppTerms(json.get("tos").getAsJsonObject()));
                            return;
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Reached by every path that did not return a parsed AppTerms, so the listener
                // always hears back once.
                listener.onException(0, null);
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Reads tos.OFFERWALL.status. A false result, a missing "tos" or a missing "OFFERWALL" gives
     * onResponse(false), not an error; only parse or type failures give onException(0, null).
     */
    public static void getThirdPartAppTermsInfo(Context context, String uuid, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/tos/" + uuid + "/";

        OkHttpRequest.get(url, new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if(json.get("result").getAsBoolean() == true) {
                        if(json.has("tos")){
                            JsonObject tos = json.get("tos").getAsJsonObject();
                            if(tos.has("OFFERWALL")){
                                listener.onResponse(tos.get("OFFERWALL").getAsJsonObject().get("status").getAsBoolean());
                                return;
                            }
                        }
                    }
                    // Missing members count as not accepted, so callers get false rather than an
                    // error.
                    listener.onResponse(false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    listener.onException(0, null);
                }
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Posts the five consent flags as booleans under upper-case keys and returns the stored terms.
     * The listener may be null; each call to it is guarded, so the request can be sent without
     * waiting for a result.
     */
    public static void setAppTermsInfo(Context context, String uuid, boolean tos, boolean privacy, boolean location, boolean marketing, boolean night, final MalangCallback<AppTerms> listener) {
        String url = mUrl + "/api/v1/tos/" + uuid + "/";
        JsonObject param = new JsonObject();
        param.addProperty("TOS", tos);
        param.addProperty("PRIVACY", privacy);
        param.addProperty("LOCATION", location);
        param.addProperty("MARKETING", marketing);
        param.addProperty("NIGHT", night);

        OkHttpRequest.postJson(url, mGson.toJson(param), new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if(json.get("result").getAsBoolean() == true) {
                        if (json.has("tos")) {
                            if(listener != null) listener.onResponse(new AppTerms(json.get("tos").getAsJsonObject()));
                            return;
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                if(listener != null) listener.onException(0, null);
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                if(listener != null) listener.onException(errorCode, exception);
            }
        });
    }

    /**
     * Posts only OFFERWALL as true, then reads the reply like getThirdPartAppTermsInfo. A missing
     * status gives false, and the listener may be null.
     */
    public static void setThirdPartAppTermsInfo(Context context, String uuid, final MalangCallback<Boolean> listener) {
        String url = mUrl + "/api/v1/tos/" + uuid + "/";
        JsonObject param = new JsonObject();
        param.addProperty("OFFERWALL", true);

        OkHttpRequest.postJson(url, mGson.toJson(param), new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JsonObject json = mGson.fromJson(result, JsonObject.class);
                    if(json.get("result").getAsBoolean() == true) {
                        if(json.has("tos")){
                            JsonObject tos = json.get("tos").getAsJsonObject();
                            if(tos.has("OFFERWALL")){
                                if(listener != null) listener.onResponse(tos.get("OFFERWALL").getAsJsonObject().get("status").getAsBoolean());
                                return;
                            }
                        }
                    }

                    if(listener != null) listener.onResponse(false);
                }
                catch (Exception e){
                    e.printStackTrace();
                    if(listener != null) listener.onException(0, null);
                }
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                if(listener != null) listener.onException(errorCode, exception);
            }
        });
    }

    public static void verifyPurchase(String productId, String packageName, String receipt, final MalangCallback<Boolean> listener){
        // This URL is fixed rather than built from mUrl, so init's base-URL property does not move
        // purchase checks.
        String url = "https://reward.example/api/v1/common/verifyPurchase";

        JsonObject param = new JsonObject();
        // The platform is always sent as "google" together with the product, package and receipt;
        // the listener receives the reply's boolean "result".
        param.addProperty("platform", "google");
        param.addProperty("productId", productId);
        param.addProperty("packageName", packageName);
        param.addProperty("receipt", receipt);

        OkHttpRequest.postJson(url, mGson.toJson(param), new MalangCallback<String>() {
            @Override
            public void onResponse(String result) {
                JsonObject json = mGson.fromJson(result, JsonObject.class);
                listener.onResponse(json.get("result").getAsBoolean());
            }

            @Override
            public void onException(int errorCode, Exception exception) {
                listener.onException(errorCode, exception);
            }
        });
    }

        ///////////////////////////////////////////////////////////////////////////////////////////
    // User 상태 저장
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static void clearUserString(Context context) {
        // clear removes every key in the legacy preference file. commit writes it synchronously
        // before returning, so a following getUserString already finds nothing.
        final SharedPreferences.Editor editor = getPreference(context).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns the decrypted legacy user JSON, or "" when either the salt or the ciphertext is
     * missing. A decryption failure is thrown as a RuntimeException, which getCurrentUser catches.
     */
    public static String getUserString(Context context) {
        final SharedPreferences pref = getPreference(context);
        final String base64EncodedString = pref.getString(SHARED_PREFERENCE_NAME_SECRET_UUID, "");
        if (TextUtils.isEmpty(base64EncodedString)) return "";

        final String encryptedString = pref.getString(SHARED_PREFERENCE_NAME_USER_STRING, "");
        if (TextUtils.isEmpty(encryptedString)) return "";
        final String result = decrypt(context, base64EncodedString, encryptedString);
        return result;
    }

    /**
     * Opens the file once and reuses it. Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPreference(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES_NAME, 0);
        }
        return mPreferences;
    }

    protected static String decrypt(Context context, String base64Salt, String value) {
        try {
            // A null value decrypts an empty byte array; a value that is not Base64 makes decode
            // throw, which the catch below wraps.
            final byte[] encrypted = value != null ? Base64.decode(value, Base64.DEFAULT) : new byte[0];

            final SecretKey sk = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(SEKRIT));
            Cipher dcipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt is the UTF-8 bytes of the stored salt string, used with 20 iterations; both
            // must equal what was used for encryption.
            dcipher.init(Cipher.DECRYPT_MODE, sk, new PBEParameterSpec(base64Salt.getBytes("UTF-8"), 20));

            final byte[] decrypted = dcipher.doFinal(encrypted);

            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            // Wrong keys, salts or padding all come out as an unchecked RuntimeException, so
            // callers need no checked-exception handling.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the text before the first colon: "abc:def:1" gives "abc", "alice" gives "", and ":x"
     * also gives "" because the colon is at index 0. A null userId throws.
     */
    public static String getTypeSNSId(String userId){
        String result = "";
        int pos = userId.indexOf(":");
        if(pos < 0) return result;
        result = userId.substring(0, pos);
        return result;
    }

    public static int getVersionCode(Context context){
        // The -1 is always overwritten: the lookup stores the real version code, and a failed
        // lookup stores 0.
        int result = -1;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Picks the localized string from an object keyed by language code, falling back to "en". Any
     * failure, such as no "en" member when the language key is missing, leaves "". The result then
     * goes through Html.fromHtml.
     */
    public static String getString(JsonObject jsonObject){
        String result = "";
        Locale locale = Locale.getDefault();

        try {
            // An empty default-locale language skips the lookup and uses "en" directly. With a
            // null jsonObject this throws and is caught, giving "".
            if(TextUtils.isEmpty(locale.getLanguage()))
                result = jsonObject.get("en").getAsString();
            else{
                String country = locale.getLanguage().toLowerCase();
                // Chinese is split by country: CN maps to "cn" and every other country, including
                // Hong Kong, maps to "tw".
                if ("zh".equalsIgnoreCase(country)) {
                    if ("cn".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                        country = "cn";
                    } else {
                        country = "tw";
                    }
                }

                if(jsonObject == null)
                    MaLog.d(TAG, "object null.");
                else{
                    if(jsonObject.has(country)){
                        result = jsonObject.get(country).getAsString();
                    }
                    else{
                        // For a French locale and {"en":"Hi"} there is no "fr" member, so "Hi" is
                        // returned.
                        result = jsonObject.get("en").getAsString();
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Entities and tags are stripped. For example, "A &amp; <b>B</b>" becomes "A & B".
        return Html.fromHtml(result).toString();
    }
}
