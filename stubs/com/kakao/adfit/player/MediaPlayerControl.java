// Stand-in for the Kakao AdFit SDK's player (not served by any registry): what a media layout tells its listeners.
package com.kakao.adfit.player;

public interface MediaPlayerControl {
    void onPlayerStateChanged(int state);

    void onCanPlayChanged(boolean canPlay);

    void onProgressUpdated(int currentPosition, int duration);
}
