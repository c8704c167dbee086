// Stand-in for the Cauly ad SDK (not served by any registry): the custom ad's callbacks ("Cliked" is the
// vendor's spelling).
package com.fsn.cauly;

public interface CaulyCustomAdListener {
    void onShowedAd();

    void onLoadedAd(boolean isChargeableAd);

    void onFailedAd(int errCode, String errMsg);

    void onClikedAd();
}
