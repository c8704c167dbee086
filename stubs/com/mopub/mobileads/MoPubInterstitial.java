// Stand-in for MoPub's interstitial ad (com.mopub.mobileads.MoPubInterstitial; its package mopub-sdk-fullscreen
// is served but pulls in media2 and more for an ad that never shows here): ads never fill, so load() leaves it
// not ready and show() has nothing to show.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    private final String mAdUnitId;
    private boolean mDestroyed = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void load() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return isReady() && !mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
