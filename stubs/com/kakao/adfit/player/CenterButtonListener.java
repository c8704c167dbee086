// Stand-in for the Kakao AdFit SDK's player (not served by any registry): a tap on the centre (play) button.
package com.kakao.adfit.player;

public interface CenterButtonListener {
    void onCenterButtonClick();
}
