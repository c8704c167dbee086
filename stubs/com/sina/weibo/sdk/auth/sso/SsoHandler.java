// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk, not served by any registry).
// Sign-in needs the Weibo app or its web login, which this build does not have: authorize() reports a
// WeiboException to the listener, and no activity is started, so there is no result to hand back.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available (app key " + mAuthInfo.getAppKey() + ")"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
