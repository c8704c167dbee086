/*
 * A WebView that asks its parent views not to intercept each touch it receives, so an enclosing
 * scrolling container leaves scrolling and taps to the page. The constructors only pass their
 * arguments to WebView.
 */
package net.melvono.wzdworks.magicday.view.terms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class AppTermsWebView extends WebView {

    public AppTermsWebView(Context context) {
        super(context);
    }

    public AppTermsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTermsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Deprecated
    public AppTermsWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    public AppTermsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Set on every event because a parent clears this request when a new gesture starts.
        requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(event);
    }

}
