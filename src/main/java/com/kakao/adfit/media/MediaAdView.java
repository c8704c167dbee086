/*
 * Shows an ad's image or video on top of the base media view. In video mode (type 2), a tap shows
 * the sound and ad buttons, and a main-thread handler hides each one again after five seconds if
 * playback is still running. In other modes, a tap goes to the listener given to
 * setOnClickListener. Player state callbacks set the play, sound, fullscreen and ad buttons, and
 * the maximum media size comes from XML attributes or the setters.
 */
package com.kakao.adfit.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.adfit.ads.R;
import com.kakao.adfit.logging.AdLog;
import com.kakao.adfit.player.BaseMediaView;

/**
 * 광고 미디어의 컨텐츠(이미지 또는 동영상)를 표시하는 View
 */
public class MediaAdView extends BaseMediaView {

    int mediaType = 0;
    /**
     * Message 0 hides the sound button and message 1 the ad button. Each is skipped once playback
     * has stopped, so the buttons keep whatever the state callbacks last set.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // hide sound button
                    if (isPlaying()) {
                        setSoundButtonState(false);
                    }
                    break;
                case 1:  // hide ad button
                    if (isPlaying()) {
                        setAdButtonState(false);
                    }
                    break;
            }
        }
    };
    /**
     * Holds the caller's listener; the listener actually registered with the view is the internal
     * one installed in the constructor.
     */
    private OnClickListener clickListener;

    public MediaAdView(Context context) {
        this(context, null);
    }

    public MediaAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
        // Registered through super because the override below only stores the listener. In video
        // mode the stored listener never receives taps.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaType == 2) {
                    hideControlsDelayed();
                    showControlsDelayed();
                } else if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        // The view starts with its controls and video surface hidden until player callbacks or
        // showControls reveal them.
        hideControls();
        hideOverlay();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaAdView, defStyleAttr, 0);
            try {
                // An absent attribute keeps the field's current value, and recycle runs in finally
                // even if reading fails.
                mediaMaxWidth = a.getDimensionPixelOffset(R.styleable.MediaAdView_adfit_mediaMaxWidth, mediaMaxWidth);
                mediaMaxHeight = a.getDimensionPixelOffset(R.styleable.MediaAdView_adfit_mediaMaxHeight, mediaMaxHeight);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * 타입을 설정합니다. 1 또는 2가 아닌 값은 무시됩니다.
     *
     * @param type 광고 타입 (2: 동영상)
     */
    public void setMediaType(int type) {
        if (type == 1 || type == 2) {
            mediaType = type;
        }
        // The requested type is logged even when it is rejected.
        AdLog.debug("setMediaType - " + type);
    }

    /**
     * Media 광고의 컨텐츠(이미지 또는 동영상)를 표시할 최대 영역
     *
     * @param width 최대 영역의 width
     */
    public void setMediaMaxWidth(int width) {
        this.mediaMaxWidth = width;
        // Relayout so that onMeasure applies the new cap.
        requestLayout();
    }

    /**
     * Media 광고의 컨텐츠(이미지 또는 동영상)를 표시할 최대 영역
     *
     * @param height 최대 영역의 height
     */
    public void setMediaMaxHeight(int height) {
        this.mediaMaxHeight = height;
        requestLayout();
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * 동영상 대기 상태로 전환
     */
    @Override
    public void onStandby() {
        // The play button is shown and the sound button hidden before the base class handles
        // standby.
        setPlayButtonState(true);
        setSoundButtonState(false);
        super.onStandby();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only video content is paused when the view leaves the window.
        if (mediaType == 2) {
            pause();
        }
    }

    /**
     * Shows the sound button and hides it again after 5 seconds.
     */
    private void hideControlsDelayed() {
        if (isPlaying()) {
            setSoundButtonState(true);
            // Removing the pending message first restarts the timer: taps at 0 s and 3 s hide the
            // button at 8 s, not at 5 s.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Shows the ad button and hides it again after 5 seconds.
     */
    private void showControlsDelayed() {
        if (isPlaying()) {
            setAdButtonState(true);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * This does not register with the view; the internal listener forwards taps here outside video
     * mode.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * 동영상 광고 재생가능시
     */
    @Override
    public void onPrepared(int milliSec) {
        // Same button setup as standby, applied before the base class handles preparation.
        setPlayButtonState(true);
        setSoundButtonState(false);
        super.onPrepared(milliSec);
    }

    /**
     * 플레이어 상태 변경시
     */
    @Override
    public void onPlayerStateChanged(int state) {
        super.onPlayerStateChanged(state);

        // hide play button
        setPlayButtonState(false);
        AdLog.debug("onPlayerStateChanged : " + state);
        // State 0 shows every control. States 2 and 4 hide the sound button and, while playing,
        // show the ad button for five seconds. States 3 and 6 show the sound, fullscreen and ad
        // buttons, and state 7 hides all three. Other states leave the buttons unchanged.
        switch (state) {
            case 0:
                showControls();
                setSoundButtonState(true);
                setFullscreenButtonState(true);
                setAdButtonState(true);
                break;
            case 2:
            case 4:
                setSoundButtonState(false);
                setFullscreenButtonState(true);
                showControlsDelayed();
                break;
            case 3:
            case 6:
                setSoundButtonState(true);
                setFullscreenButtonState(true);
                setAdButtonState(true);
                break;
            case 7:
                setSoundButtonState(false);
                setFullscreenButtonState(false);
                setAdButtonState(false);
                break;
        }
    }

}
