// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.video;

public interface VideoEventListener {
    void onReplay();
    void onPause();
    void onResume();
    void onVideoEnded();
    void onVideoStarted();
    void onError(VideoErrorStatus status, String message);
    void onLanding();
}
