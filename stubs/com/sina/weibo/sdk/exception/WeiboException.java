// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk, not served by any registry).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
