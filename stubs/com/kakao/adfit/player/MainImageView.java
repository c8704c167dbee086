// Stand-in for the Kakao AdFit SDK's player (not served by any registry): the still image shown before and after
// the video; it keeps the video's aspect ratio.
package com.kakao.adfit.player;

import android.content.Context;
import android.widget.ImageView;

public class MainImageView extends ImageView {
    private int videoWidth;
    private int videoHeight;

    public MainImageView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * videoHeight / videoWidth);
        }
    }
}
