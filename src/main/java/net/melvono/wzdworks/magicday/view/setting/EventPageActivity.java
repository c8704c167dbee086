/*
 * Renders one magazine item's event images in a WebView and lets taps on them start event
 * participation, an invite share or an email through a JavaScript bridge. The item comes either
 * from MagazineManager.mMagazineItems by the position extra or, for a VIEW intent with data, from
 * a server fetch by the URI's "id" query parameter. setView then builds an HTML page from the
 * item's events and loads it. Images marked EVENT, INVITE or EMAIL call
 * WebAppInterface.setMessage, while plain links leave for an external app. onStart and onStop
 * bracket an App Indexing view of the item and are paired through mIndexStarted.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.api.scheme.User;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class EventPageActivity extends BaseActivity {
    /**
     * Deep-link base: onStart and onStop append the item's id as the "id" query parameter, which
     * is the same parameter onNewIntent reads back.
     */
    private static Uri BASE_APP_URI =
        Uri.parse("android-app://net.melvono.wzdworks.magicday/http/app.example/event");
    private final String TAG = "EventPageActivity";
    /**
     * The item this screen shows. It stays null when the position extra is out of range, until a
     * deep-link fetch fills it.
     */
    public Content mMagazineItem = null;
    private ImageButton mBackButton = null;
    private WebView mWebView = null;
    private GoogleApiClient mClient;
    /** Set when onStart starts an index view, so onStop ends only that one */
    private boolean mIndexStarted = false;
    private List<Content.Event> mEvents = new ArrayList<Content.Event>();
    private Context mContext = null;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backButton:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_page);
        mContext = this;
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra reads as 0. A position past the end of the manager's list leaves
            // mMagazineItem null, which setView answers with a toast and finish.
            int position = bundle.getInt("extra_magazine_position", 0);
            if (MagazineManager.mMagazineItems.size() > position) {
                mMagazineItem = MagazineManager.mMagazineItems.get(position);
            }

        }
        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(mClickListener);

        mWebView = (WebView) findViewById(R.id.contentsWebView);
        // The launch intent goes through the same routing as later intents. This call has to come
        // after mWebView is found, because setView uses it.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent){
        String action = intent.getAction();
        String data = intent.getDataString();
        // A VIEW intent with data, such as the base URI with ?id=42, fetches the item by that id;
        // any other intent shows the item already taken from the extras.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            Uri appUri = Uri.parse(data);
            String idString = appUri.getQueryParameter("id");
            showContent(idString);
        } else {
            setView();
        }
    }

    /**
     * The fetched item replaces mMagazineItem before setView runs. idString is null when the URI
     * has no "id" parameter and is passed on unchanged.
     */
    private void showContent(String idString) {
        // The page is rendered only when the fetch succeeds. On failure a toast is shown and the
        // activity finishes.
        MalangAPI.getContent(mContext, idString, new MalangCallback<Content>() {
            @Override
            public void onResponse(Content result) {
                mMagazineItem = result;
                setView();
            }

            @Override
            public void onException(int status, Exception e) {
                MaToast.show(OnceConstant.sContext, R.string.setting_auto_sync_fail);
                finish();
            }
        });
    }

    private void setView(){
        // JavaScript must be enabled for the onclick handlers to run, and "Android" is the bridge
        // name that the page's setMessage script calls.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.addJavascriptInterface(new WebAppInterface(mContext), "Android");
        mWebView.setVisibility(View.VISIBLE);

        // Runs after the WebView is set up, so both a fetch that produced no item and an
        // out-of-range position extra end here.
        if (mMagazineItem == null) {
            MaToast.show(OnceConstant.sContext, R.string.setting_auto_sync_fail);
            finish();
            return;
        }

        // Every navigation the page starts, such as tapping a linked image, is handed to an
        // outside app with ACTION_VIEW. Returning true keeps the WebView from loading the URL
        // itself, and a URL that no app can handle is only logged.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MaLog.e(TAG, "No activity for url: " + url);
                }
                return true;
            }
        });

        mEvents = mMagazineItem.getEvents();
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>" +
                "<meta name='viewport' content='user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, width=device-width'"+
                " http-equiv='content-type' content='text/html; charset=utf-8'/>"+
                "<script>function setMessage(message){"+
                "  Android.setMessage(message);"+
                " }</script>"+
                "</head><body style='margin:0'><center>");

        // WebView에서 웹페이지에 이미지 출력(img)
        String image_source = null;
        // Each event adds one full-width image, and image_source_link picks what it does.
        // "sendEvent", "sendInvite" and "sendEmail" make a tap call setMessage with EVENT, INVITE
        // or EMAIL; any other non-empty value wraps the image in a link to that value; an empty or
        // null value gives a plain image. Example: "sendInvite" yields an img whose onclick runs
        // setMessage("INVITE"), which reaches sendInvite.
        for (int i = 0; i < mEvents.size(); i++) {
            image_source = (String) mEvents.get(i).getProperty("image_source_link");
            if (image_source != null) {
                if (image_source.equals("sendEvent")) { // EVENT를 할 경우
                    // Every value goes through htmlAttr. htmlEncode also escapes the single quote,
                    // so a value stays inside the single-quoted attribute. A null image_link
                    // becomes the src text "null".
                    sb.append("<img src='").append(htmlAttr(mEvents.get(i).getProperty("image_link"))).append("'" + "width='100%' height='auto' onclick='setMessage(\"EVENT\");'/>");
                } else if (image_source.equals("sendInvite")) { // INVITE를 보낼 경우
                    sb.append("<img src='").append(htmlAttr(mEvents.get(i).getProperty("image_link"))).append("'" + "width='100%' height='auto' onclick='setMessage(\"INVITE\");'/>");
                } else if (image_source.equals("sendEmail")) { // Email을 보낼 경우
                    sb.append("<img src='").append(htmlAttr(mEvents.get(i).getProperty("image_link"))).append("'" + "width='100%' height='auto' onclick='setMessage(\"EMAIL\");'/>");
                } else if (image_source.length() > 0) {
                    sb.append("<a href='").append(htmlAttr(image_source)).append("' target = '_blank'>").append(" <img src='")
                            .append(htmlAttr(mEvents.get(i).getProperty("image_link"))).append("'" + "width='100%' height='auto' id ='bb'/></a> ");
                } else {
                    sb.append("<img src='").append(htmlAttr(mEvents.get(i).getProperty("image_link"))).append("'" + "width='100%' height='auto' />");
                }
            } else {
                sb.append("<img src='").append(htmlAttr(mEvents.get(i).getProperty("image_link"))).append("'" + "width='100%' height='auto' />");
            }
        }
        sb.append("</center></td></tr></table></body></html>");
        // Base64 lets loadData take the markup as it is; otherwise characters such as '#' and '%'
        // would need percent-encoding. getBytes uses the platform default charset, which on
        // Android is UTF-8 and matches the declared charset.
        String encodedHtml = Base64.encodeToString( sb.toString().getBytes(), Base64.DEFAULT);
        mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        // view content event.
        MalangAPI.viewContent(OnceConstant.sContext, mMagazineItem,
                new MalangCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // nothing to do.
                    }
                    @Override
                    public void onException(int status, Exception e) {
                        // nothing to do.
                    }
                });
    }

    /**
     * Escapes a value for a quoted HTML attribute, so "a&b" becomes "a&amp;b". String.valueOf
     * turns null into the text "null".
     */
    private static String htmlAttr(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setWebPage() {
        }

        @JavascriptInterface
        public void setMessage(String message) {

            // INVITE and EMAIL open share or mail apps. Any other text, which from this page is
            // EVENT, runs the participation flow.
            if (message.equals("INVITE") == true) {

                sendInvite();

            } else if (message.equals("EMAIL") == true) {

                sendEmail();

            } else {

                String contnetsId = mMagazineItem.getProperty("_id");
                boolean isLogin = false;

                // Participation needs the login flag and a current user. A missing user ends with
                // no feedback, a user already recorded for this "_id" gets a toast, and a user who
                // is not logged in gets the sync guide toast.
                isLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);
                if (isLogin == true) {
                    User userInfo = MalangAPI.getCurrentUser();
                    if (userInfo == null) {
                        return;
                    }
                    if (userInfo.isEvent(contnetsId) == false) {
                        String accountId = userInfo.getEmail();
                        String accountNickname = userInfo.getUsername();
                        // Uploads the participation with the user's email and username. Success
                        // leads to the review prompt below; failure shows a toast.
                        AccountManager.uploadEventData(mContext, accountId, accountNickname,
                                mMagazineItem, new AccountManager.OnAccountListener() {

                                    @Override
                                    public void onSuccess() {

                                        // The review prompt appears only while the device is
                                        // online.
                                        if (MaNetworkUtil.isOnline(OnceConstant.sContext) == false) {
                                            return;
                                        }
                                        String title = MaResourceUtil.getStringResource(
                                                mContext, R.string.request_review_popup_title);
                                        String msg = MaResourceUtil.getStringResource(
                                                mContext, R.string.request_review_popup_msg);
                                        String positive = MaResourceUtil.getStringResource(
                                                mContext, R.string.btn_confirm);
                                        String negative = MaResourceUtil.getStringResource(
                                                mContext, R.string.btn_cancel);
                                        MaDialogYesNo dialog = new MaDialogYesNo(mContext, title,
                                                msg, positive, negative, new MaDialogYesNoCallback() {
                                            @Override
                                            public void onSelectYes() {
                                                // Tries the market: URI first. If no app handles it,
                                                // ActivityNotFoundException falls back to the
                                                // store's web page, and both intents carry
                                                // FLAG_ACTIVITY_NEW_TASK.
                                                try {
                                                    Intent it = new Intent();
                                                    it.setAction(Intent.ACTION_VIEW);
                                                    Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    it.setData(uri);
                                                    startActivity(it);
                                                } catch (ActivityNotFoundException e) {
                                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(i);
                                                }
                                                // Records that the review prompt was accepted;
                                                // choosing No stores nothing.
                                                MaPreference.setPreferences(mContext,
                                                        "IS_SHOW_REVIEW_POPUP", true);
                                            }

                                            @Override
                                            public void onSelectNo() {
                                            }
                                        }, R.style.PopupDialog);
                                        dialog.show();
                                    }
                                    @Override
                                    public void onFailure(long l) {
                                        MaToast.show(mContext, R.string.event_participate_fail);

                                    }
                                });
                    } else {
                        MaToast.show(mContext, R.string.event_already_participate);
                    }

                } else {
                    MaToast.show(mContext, R.string.setting_sync_guide);
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Indexing starts only when an item exists. If a deep-link fetch has not answered by this
        // point, no view is started and mIndexStarted stays false.
        if (mMagazineItem != null) {
            mClient.connect();
            mIndexStarted = true;
            final String title = mMagazineItem.getTitle();
            // Every double quote is stripped from the id text. For example, a value whose toString
            // is "\"ab12\"" becomes ab12, giving BASE_APP_URI plus ?id=ab12.
            final String id = mMagazineItem.get("_id").toString().replaceAll("\"", "");
            final String url = BASE_APP_URI.buildUpon().appendQueryParameter("id", id).build().toString();
            // app indexing code.
            Action viewAction = Action.newAction(Action.TYPE_VIEW, title, Uri.parse(url));
            // start completes asynchronously; its callback only logs the outcome.
            PendingResult<Status> pendingResult = AppIndex.AppIndexApi.start(mClient, viewAction);
            pendingResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        MaLog.d(TAG, "App Indexing API: Recorded recipe " + title + " view successfully.");
                    } else {
                        MaLog.e(TAG, "App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // app indexing code.
        if (mIndexStarted) {
            // Rebuilds the same title and URL as onStart so that end refers to the view that start
            // recorded.
            final String title = mMagazineItem.getTitle();
            final String id = mMagazineItem.get("_id").toString().replaceAll("\"", "");
            final String url = BASE_APP_URI.buildUpon().appendQueryParameter("id", id).build().toString();
            Action viewAction = Action.newAction(Action.TYPE_VIEW, title, Uri.parse(url));
            PendingResult<Status> pendingResult = AppIndex.AppIndexApi.end(mClient, viewAction);
            pendingResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        MaLog.d(TAG, "App Indexing API: Recorded recipe " + title + " view end successfully.");
                    } else {
                        MaLog.e(TAG, "App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                }
            });
            // Disconnects right after queuing end and clears the flag, so a later onStop with no
            // matching onStart does nothing.
            mClient.disconnect();
            mIndexStarted = false;
        }
    }

    // event invite
    private void sendInvite() {
        // Builds a plain-text share shown through a chooser; the share string serves as the
        // subject, as EXTRA_TITLE and as the chooser title.
        String subject = MaResourceUtil.getStringResource(OnceConstant.sContext,
                R.string.magazine_share);
        String text = MaResourceUtil.getStringResource(OnceConstant.sContext,
                R.string.magazine_recommend_share_message);
        String title = MaResourceUtil.getStringResource(OnceConstant.sContext,
                R.string.magazine_share);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_TITLE, subject);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, title));

        // The analytics event is sent once the chooser is launched, whether or not the user
        // completes the share.
        GoogleAnalyticsManager.trackEvent(mContext, "Invite", "InEvent", null, null);
    }

    // event email
    private void sendEmail() {
        String title = MaResourceUtil.getStringResource(mContext,
                R.string.event_participation_guide_title);
        String text = MaResourceUtil.getStringResource(mContext,
                R.string.event_participation_guide);

        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the
        // recipient goes in EXTRA_EMAIL.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "event@contact.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // resolveActivity skips the launch when no email app is installed; the catch covers a
            // launch that still fails.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
