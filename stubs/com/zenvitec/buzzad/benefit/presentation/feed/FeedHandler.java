// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.os.Handler;
import android.os.Looper;
import com.zenvitec.buzzad.benefit.core.ad.AdError;

public final class FeedHandler {
    public interface FeedPreloadListener {
        void onPreloaded();
        void onError(AdError error);
    }

    public FeedHandler(FeedConfig config) {}

    /** Nothing can be preloaded: the listener hears NO_FILL. */
    public void preload(FeedPreloadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError(AdError.AdErrorType.NO_FILL)));
    }
}
