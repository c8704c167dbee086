// Stand-in for the Kakao AdFit SDK's player (not served by any registry): the controls over the video: the play/pause
// button in the centre, the sound, fullscreen and ad buttons, and the progress bar.
package com.kakao.adfit.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class MediaControlView extends FrameLayout {
    private final ImageView playImageView;
    private final ImageView soundImageView;
    private final ImageView fullscreenImageView;
    private final ImageView adImageView;
    private final ProgressBar progressBar;

    public MediaControlView(Context context) {
        super(context);
        playImageView = addButton(android.R.drawable.ic_media_play, Gravity.CENTER);
        soundImageView = addButton(android.R.drawable.ic_lock_silent_mode, Gravity.BOTTOM | Gravity.START);
        fullscreenImageView = addButton(android.R.drawable.ic_menu_crop, Gravity.BOTTOM | Gravity.END);
        adImageView = addButton(android.R.drawable.ic_menu_info_details, Gravity.TOP | Gravity.END);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private ImageView addButton(int image, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(image);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public ImageView getPlayImageView() {
        return playImageView;
    }

    public ImageView getSoundImageView() {
        return soundImageView;
    }

    /** 2 is playing: the centre button then offers pause. */
    public void setPlayerState(int state) {
        playImageView.setImageResource(state == 2 ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setCanPlay(boolean canPlay) {
        playImageView.setEnabled(canPlay);
    }

    public void setPlayButtonState(boolean visible) {
        playImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSoundButtonState(boolean visible) {
        soundImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFullscreenButtonState(boolean visible) {
        fullscreenImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAdButtonState(boolean visible) {
        adImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgress(int currentPosition, int duration) {
        progressBar.setMax(duration);
        progressBar.setProgress(currentPosition);
    }
}
