// Stand-in for the VeldeTix ad SDK (not served by any registry): the ad view's load and close callbacks.
package com.veldetix.ads;

public interface AdListener {
    void onAdLoaded(VeldeTixView adView);

    void onAdClosed(VeldeTixView adView);
}
