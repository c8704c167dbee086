// Stand-in for the Kakao AdFit SDK's player (not served by any registry): the base of AdFit's media ad views.
package com.kakao.adfit.player;

import android.content.Context;
import android.util.AttributeSet;

public class BaseMediaView extends MediaPlayerView {
    public BaseMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
