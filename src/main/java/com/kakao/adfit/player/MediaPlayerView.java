/*
 * Stacks a poster image, the video view and a control overlay in one layout and wires the controls
 * to the player. The center button plays or pauses unless a CenterButtonListener takes over, and
 * the sound button toggles mute. Player state codes are forwarded to the controls and decide
 * whether the poster shows. onMeasure sizes the view to the ad's aspect ratio, bounded by the
 * smaller screen side, the optional maximum sizes and the parent's limits.
 */
package com.kakao.adfit.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaPlayerView extends BaseMediaLayout implements MediaPlayerControl {

    MainImageView mainImageView;
    MediaControlView controlView;
    CenterButtonListener centerButtonListener;

    /**
     * The ad's aspect ratio, 16:9 until setVideoSize changes it. Both values must be positive for
     * ratio-based measuring.
     */
    private int adWidth = 16;
    private int adHeight = 9;
    /**
     * Zero means no cap; resolveSpec applies these.
     */
    protected int mediaMaxWidth = 0;
    protected int mediaMaxHeight = 0;

    /**
     * Reused on every measure so no new object is allocated.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Set only while attached; measuring while it is null falls back to the base layout.
     */
    private Display display = null;

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mainImageView = new MainImageView(context);
        mainImageView.setBackgroundColor(Color.TRANSPARENT);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mainImageView, layoutParams);

        controlView = new MediaControlView(context);
        // A CenterButtonListener, when set, replaces the built-in play/pause toggle.
        controlView.getPlayImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (centerButtonListener != null) {
                    centerButtonListener.onCenterButtonClick();
                } else {
                    if (isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        });
        controlView.getSoundImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the player's mute flag, so a muted player becomes unmuted and an unmuted
                // one becomes muted.
                setSoundEnabled(videoView.isMuted());
            }
        });
        addView(controlView);

        // Passes this view to the base class's addListener as the receiver of the player events
        // overridden below.
        addListener(this);
    }

    protected void setSoundEnabled(boolean enabled) {
        if (enabled) {
            unmute();
        } else {
            mute();
        }
    }

    @Override
    public void onPlayerStateChanged(int status) {
        controlView.setPlayerState(status);
        // The poster is hidden for states 2 to 4 and shown for every other state.
        switch (status) {
            case 2:
            case 3:
            case 4:
                mainImageView.setVisibility(GONE);
                break;
            default:
                mainImageView.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onCanPlayChanged(boolean canPlay) {
        controlView.setCanPlay(canPlay);
    }

    public void setPlayButtonState(boolean canPlay) {
        controlView.setPlayButtonState(canPlay);
    }

    public void setSoundButtonState(boolean muted) {
        controlView.setSoundButtonState(muted);
    }

    public ImageView getMainImageView() {
        return mainImageView;
    }

    public void setFullscreenButtonState(boolean visible) {
        controlView.setFullscreenButtonState(visible);
    }

    public void setAdButtonState(boolean visible) {
        controlView.setAdButtonState(visible);
    }

    @Override
    public void initVideoView() {
        super.initVideoView();
        // The new video view gets the current ratio, which setVideoSize may already have changed.
        videoView.setVideoSize(adWidth, adHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getDisplay exists from API 17; older versions use the window manager's default display.
        if (Build.VERSION.SDK_INT >= 17) {
            display = getDisplay();
        } else {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            //noinspection deprecation
            display = windowManager.getDefaultDisplay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        display = null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both sides are fixed by the parent, so no ratio math is needed.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            // Caps apply first, and the modes are re-read because an UNSPECIFIED side can become
            // AT_MOST.
            widthMeasureSpec = resolveSpec(widthMeasureSpec, widthMode, mediaMaxWidth);
            heightMeasureSpec = resolveSpec(heightMeasureSpec, heightMode, mediaMaxHeight);

            widthMode = MeasureSpec.getMode(widthMeasureSpec);
            heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int width = adWidth;
            int height = adHeight;
            if (width <= 0 || height <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }


            if (display == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            DisplayMetrics dm = this.displayMetrics;
            display.getMetrics(dm);
            // The smaller screen side, so the width does not change with orientation; a 1080x2340
            // screen gives 1080.
            int maxWidth = Math.min(dm.widthPixels, dm.heightPixels);

            int resultWidth = maxWidth;
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                resultWidth = Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
            }
            // Height follows the ratio: width 1080 at 16:9 gives 1080 * 9 / 16 = 607 with integer
            // division. If the height limit is 500, height becomes 500 and width 500 * 16 / 9 =
            // 888.
            int resultHeight = resultWidth * height / width;
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                int specHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (resultHeight > specHeight) {
                    resultHeight = specHeight;
                    resultWidth = resultHeight * width / height;
                }
            }

            // Computed sizes go out as AT_MOST limits, while sides the parent fixed keep their
            // exact spec.
            if (widthMode != MeasureSpec.EXACTLY) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(resultWidth, MeasureSpec.AT_MOST);
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void hideControls() {
        controlView.setVisibility(GONE);
        setSoundButtonState(false);
        setFullscreenButtonState(false);
        setAdButtonState(false);
    }

    public void hideOverlay() {
        videoView.setVisibility(GONE);
    }

    public void showControls() {
        controlView.setVisibility(VISIBLE);
        setSoundButtonState(true);
        setFullscreenButtonState(true);
        setAdButtonState(true);
    }

    public void showOverlay() {
        videoView.setVisibility(VISIBLE);
    }

    public void setOnCenterButtonClickListener(CenterButtonListener centerButtonListener) {
        this.centerButtonListener = centerButtonListener;
    }

    public void setVideoSize(int width, int height) {
        // Unchanged sizes skip the child updates and the relayout.
        if (adWidth != width || adHeight != height) {
            adWidth = width;
            adHeight = height;
            mainImageView.setVideoSize(width, height);
            videoView.setVideoSize(width, height);
            requestLayout();
        }
    }

    @Override
    public void onProgressUpdated(int currentPosition, int duration) {
        controlView.setProgress(currentPosition, duration);
    }

    /**
     * A positive cap turns a non-exact spec into AT_MOST of the smaller of the cap and the parent
     * size. A cap of 600 with AT_MOST 800 gives AT_MOST 600, and with UNSPECIFIED also AT_MOST
     * 600. EXACTLY specs and caps of zero or less pass through unchanged.
     */
    private int resolveSpec(int measuredSpec, int mode, int specSize) {
        if (specSize > 0 && mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                specSize = Math.min(specSize, MeasureSpec.getSize(measuredSpec));
            }
            measuredSpec = MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.AT_MOST);
        }
        return measuredSpec;
    }
}
