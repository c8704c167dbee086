// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp.part.nativead.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface INativeAdEventCallbackListener {
    void onNativeAdLoadSuccess();
    void onNativeAdLoadFailed(SSPErrorCode errorCode);
    void onImpression();
    void onClicked();
}
