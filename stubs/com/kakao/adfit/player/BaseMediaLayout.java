// Stand-in for the Kakao AdFit SDK's player (not served by any registry): the video surface with its play, pause and
// mute state. No media engine renders here; play and pause change the state and tell the listeners
// (2 playing, 3 paused).
package com.kakao.adfit.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseMediaLayout extends FrameLayout {
    public static class VideoView extends View {
        private boolean muted = true;
        private int videoWidth;
        private int videoHeight;

        public VideoView(Context context) {
            super(context);
        }

        public boolean isMuted() {
            return muted;
        }

        public void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
        }
    }

    protected final VideoView videoView;
    private final List<MediaPlayerControl> listeners = new ArrayList<>();
    private boolean playing;

    public BaseMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initVideoView() {
        playing = false;
    }

    public void addListener(MediaPlayerControl listener) {
        listeners.add(listener);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        setPlaying(true);
    }

    public void pause() {
        setPlaying(false);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        for (MediaPlayerControl listener : listeners) {
            listener.onPlayerStateChanged(playing ? 2 : 3);
        }
    }

    public void mute() {
        videoView.muted = true;
    }

    public void unmute() {
        videoView.muted = false;
    }

    /** The player has nothing loaded and waits. */
    public void onStandby() {
        for (MediaPlayerControl listener : listeners) {
            listener.onCanPlayChanged(false);
        }
    }

    /** The player has loaded media of the given length. */
    public void onPrepared(int milliSec) {
        for (MediaPlayerControl listener : listeners) {
            listener.onCanPlayChanged(true);
            listener.onProgressUpdated(0, milliSec);
        }
    }
}
