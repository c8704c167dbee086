/*
 * Wraps the platform media player with its own PlayerState, so calls made in the wrong state are
 * skipped or return defaults instead of throwing. It reports start, pause, mute, rendering, error
 * and completion to registered PlaybackListeners. The expected order is setDataSource,
 * prepareAsync, then onPrepared(boolean) once preparation finishes (no OnPreparedListener is set
 * here), then start, pause and release. Playback begins muted at volume 0. When audio focus
 * handling is enabled, transient focus is requested only for unmuted playback and given up on
 * pause, mute, completion, error and release.
 */
package com.kakao.adfit.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.kakao.adfit.common.matrix.MatrixReporter;
import com.kakao.adfit.logging.AdLog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CommonMediaPlayer extends MediaPlayer implements AudioManager.OnAudioFocusChangeListener {

    /**
     * addListener keeps this free of duplicates, and release empties it, after which no callbacks
     * are delivered.
     */
    List<PlaybackListener> listeners = new ArrayList<>();

    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    /**
     * When false, mute changes only set the volume and audio focus is never requested.
     */
    private boolean audioFocusEnabled = false;
    private boolean audioFocusGranted = false;
    /**
     * Starts true to match the zero volume set in the constructor.
     */
    private boolean muted = true;
    private String dataSourcePath;

    /**
     * Cached in onPrepared and 0 before that.
     */
    private int duration; // 동영상의 총 재생시간
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AdLog.debug("onErrorListener : " + what + ", " + extra);
            // This error pair is consumed without changing state or notifying listeners. Returning
            // true also keeps the platform from calling the completion listener.
            if (what == -38 && extra == 0) {
                return true;
            }
            // The state must be ERROR before handleError runs, because only then does it release
            // the player.
            state = PlayerState.ERROR;
            handleError();
            return true;
        }
    };
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                AdLog.debug("onInfo : MEDIA_INFO_VIDEO_RENDERING_START");
                for (PlaybackListener listener : listeners) {
                    listener.onRenderingStart(true);
                }
            } else if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                AdLog.debug("onInfo : MEDIA_INFO_BUFFERING_START");
            } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                AdLog.debug("onInfo : MEDIA_INFO_BUFFERING_END");
            }
            // Returning false leaves these events unhandled; only rendering start reaches the
            // listeners.
            return false;
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            // Guards against reporting completion twice.
            if (state == PlayerState.PLAYBACK_COMPLETED) {
                AdLog.debug("onCompletion : onPlayFinished already called");
                return;
            }
            for (PlaybackListener listener : listeners) {
                listener.onPlaybackCompleted();
            }

            state = PlayerState.PLAYBACK_COMPLETED;

            // The volume is dropped before focus is given up, so the finished player stays silent.
            if (audioFocusGranted) {
                setVolume(0.0f, 0.0f);
                abandonAudioFocus2();
            }
        }
    };
    private PlayerState state = PlayerState.IDLE;

    public CommonMediaPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            );
        } else {
            setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // Silent until setMuted or start raises the volume.
        setVolume(0f, 0f);

        setOnErrorListener(errorListener);
        setOnCompletionListener(completionListener);
        setOnInfoListener(infoListener);

    }

    /**
     * Listeners are told first because release clears them. Release happens only in ERROR, so
     * failures from setDataSource or prepareAsync, which arrive in another state, only notify the
     * listeners and give up focus.
     */
    private void handleError() {
        for (PlaybackListener listener : listeners) {
            listener.onError2();
        }

        if (audioFocusGranted) {
            abandonAudioFocus2();
        }

        try {
            if (state == PlayerState.ERROR) {
                release();
            }
        } catch (Exception ignore) {
        }
    }

    public void mute() {
        setMuted(true);
    }

    public void unmute() {
        setMuted(false);
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public int getCurrentPosition() {
        if (state == PlayerState.ERROR) {
            return 0;
        }
        try {
            // Capped at the cached duration: a reported 15200 ms with a 15000 ms duration yields
            // 15000, and before onPrepared the cap is 0.
            return Math.min(super.getCurrentPosition(), duration);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * prepare 된 상태에서 총 재생시간을 반환함
     */
    @Override
    public int getDuration() {
        // Returns -1 in IDLE, ERROR, INITIALIZED, PREPARING and END.
        switch (state) {
            case PREPARED:
            case STARTED:
            case PAUSED:
            case PLAYBACK_COMPLETED:
            case STOPPED:
                return duration;
        }
        return -1;
    }

    @Override
    public int getVideoHeight() {
        // Returns 0 instead of propagating a platform exception.
        try {
            return super.getVideoHeight();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        try {
            return super.getVideoWidth();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        // ERROR is checked first, and an IllegalStateException from the platform also reads as not
        // playing.
        if (state == PlayerState.ERROR) {
            return false;
        }
        try {
            return super.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPreparing() {
        return state == PlayerState.PREPARING;
    }

    /**
     * Unlike getDuration, STOPPED does not count as ready.
     */
    public boolean isReady() {
        return state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACK_COMPLETED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AdLog.info("onAudioFocusChange : " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                // The volume is restored only for unmuted playback that still holds focus.
                if (audioFocusGranted && !muted && state == PlayerState.STARTED) {
                    setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Losing focus pauses, and pause gives up focus, so playback stays paused until
                // start is called again.
                if (audioFocusGranted && !muted && state == PlayerState.STARTED) {
                    pause();
                }
                break;
        }
    }

    @Override
    public void pause() {
        AdLog.debug("doPause " + state);
        // Ignored unless STARTED or PAUSED. Pausing again while PAUSED notifies the listeners a
        // second time.
        if (!EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED).contains(state)) {
            return;
        }

        try {
            super.pause();
            for (PlaybackListener listener : listeners) {
                listener.onPaused();
            }
            // The state changes only if the platform pause did not throw, and listeners are told
            // before it changes.
            state = PlayerState.PAUSED;
        } catch (Exception ignore) {
        }

        // Focus is given up even when the platform pause threw.
        if (audioFocusGranted) {
            setVolume(0.0f, 0.0f);
            abandonAudioFocus2();
        }
    }

    @Override
    public void prepareAsync() {
        if (state == PlayerState.PREPARED) {
            return;
        }

        AdLog.debug("prepareAsync");
        // Only INITIALIZED and STOPPED begin preparation, so a second call while PREPARING, or a
        // call in any other state, is silently ignored.
        if (EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED).contains(state)) {
            try {
                super.prepareAsync();
                state = PlayerState.PREPARING;
            } catch (Exception e) {
                // The state stays as it was, so handleError notifies listeners without releasing.
                handleError();
            }
        }
    }

    @Override
    public void release() {
        // Focus is given up before the listeners are cleared and the state becomes END, after
        // which setMuted is ignored.
        if (audioFocusGranted) {
            abandonAudioFocus2();
        }

        try {
            AdLog.debug("CommonMediaPlayer , release - START");
            listeners.clear();
            state = PlayerState.END;
            super.release();
            AdLog.debug("CommonMediaPlayer , release - END");
        } catch (IllegalStateException ignore) {
        }
    }

    @Override
    public void reset() {
        super.reset();
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Back to IDLE, so setDataSource must run again before prepareAsync does anything.
        state = PlayerState.IDLE;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks in any other state are dropped silently.
        if (EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED).contains(state)) {
            super.seekTo(msec);
        }
    }

    /**
     * Sets the content path.
     *
     * @param path content path
     */
    @Override
    public void setDataSource(String path) {
        AdLog.debug("setDataSource path : " + path);
        // The path is recorded even when empty. An empty path or a failed set leaves the state
        // unchanged, so prepareAsync then does nothing; a failed set also tells the listeners.
        dataSourcePath = path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            super.setDataSource(path);
            state = PlayerState.INITIALIZED;
        } catch (Exception e) {
            AdLog.warn("Failed to set data source. : " + e);
            handleError();
        }
    }

    /**
     * Bind render view
     *
     * @param sh SurfaceHolder
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Platform exceptions from binding the surface holder are swallowed.
        try {
            super.setDisplay(sh);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void setLooping(boolean looping) {
        try {
            super.setLooping(looping);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            super.setSurface(surface);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void start() {
        // Starting is allowed from PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED; any other
        // state is ignored.
        if (state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACK_COMPLETED) {
            AdLog.debug("start " + state.toString());

            // With focus handling on, unmuted playback requests focus first. If focus is refused,
            // mute() silences the player and tells listeners of the mute. With focus handling off,
            // the volume last set by setMuted is kept.
            if (audioFocusEnabled) {
                if (muted) {
                    setVolume(0.0f, 0.0f);
                } else {
                    requestAudioFocus2();
                    if (audioFocusGranted) {
                        setVolume(1.0f, 1.0f);
                    } else {
                        mute();
                    }
                }
            }

            try {
                super.start();
                // State and listeners change only if the platform start succeeded.
                state = PlayerState.STARTED;
                for (PlaybackListener listener : listeners) {
                    listener.onStarted();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Sets the volume to zero again while muted and playing.
     */
    public void applyMute() {
        // Acts only while STARTED and muted; otherwise the volume is left as it is.
        if (muted && state == PlayerState.STARTED) {
            try {
                setVolume(0f, 0f);
            } catch (Exception ignore) {
            }
        }
    }

    public PlayerState getState() {
        return this.state;
    }

    private void setMuted(boolean mute) {
        // After END or ERROR, the mute flag, volume and listeners are all left untouched.
        if (state == PlayerState.END || state == PlayerState.ERROR) {
            return;
        }
        this.muted = mute;

        if (audioFocusEnabled) {
            if (mute) {
                setVolume(0.0f, 0.0f);
                abandonAudioFocus2();
            } else if (state == PlayerState.STARTED) {
                requestAudioFocus2();
                if (audioFocusGranted) {
                    setVolume(1.0f, 1.0f);
                } else {
                    // When focus is refused, the nested mute() records the mute and notifies
                    // listeners with true. The return stops a second notification with false.
                    mute();
                    return;
                }
            }
        } else {
            if (mute) {
                setVolume(0.0f, 0.0f);
            } else {
                setVolume(1.0f, 1.0f);
            }
        }

        for (PlaybackListener listener : listeners) {
            listener.onMuteChanged(mute);
        }
    }

    public void addListener(PlaybackListener listener) {
        // Adding the same listener twice keeps only one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * This is not the platform callback; the owner calls it after preparation ends. Duration is
     * read once here, and start runs immediately when requested.
     */
    public void onPrepared(boolean shouldStartPlayAfterBuffering) {
        state = PlayerState.PREPARED;

        duration = super.getDuration();

        if (shouldStartPlayAfterBuffering) {
            start();
        }
    }

    public void setAudioFocusEnabled(boolean enabled) {
        this.audioFocusEnabled = enabled;
    }

    /**
     * Marks focus as granted before asking and clears the flag on refusal or exception. The
     * transient request object is built once and reused, with this player as its change listener.
     */
    private void requestAudioFocus2() {
        if (audioFocusGranted) {
            return;
        }

        AdLog.info("requestAudioFocus()");
        try {
            audioFocusGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest == null) {
                    audioFocusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                    .setOnAudioFocusChangeListener(this)
                                    .build();
                }
                int result = audioManager.requestAudioFocus(audioFocusRequest);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    AdLog.error("Failed to request audio focus.");
                    audioFocusGranted = false;
                }
            } else {
                int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    AdLog.error("Failed to request audio focus.");
                    audioFocusGranted = false;
                }
            }
        } catch (Exception e) {
            audioFocusGranted = false;
            AdLog.warn("Failed to request audio focus. : " + e);
            MatrixReporter.INSTANCE.report(e);
        }

        // After a refusal or exception, the request is abandoned as well, with any errors ignored.
        if (!audioFocusGranted) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                } else {
                    audioManager.abandonAudioFocus(this);
                }
            } catch (Exception ignore) {
            }
        }
    }

    private void abandonAudioFocus2() {
        if (!audioFocusGranted) {
            return;
        }

        AdLog.info("abandonAudioFocus()");
        // The flag is cleared before the call, so a failing abandon still leaves the player
        // treating focus as released.
        audioFocusGranted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
            } else {
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
            AdLog.warn("Failed to abandon audio focus. : " + e);
            MatrixReporter.INSTANCE.report(e);
        }
    }

    /**
     * Receives the events dispatched above; onRenderingStart is always called with true.
     */
    public interface PlaybackListener {
        void onStarted();

        void onPaused();

        void onMuteChanged(boolean mute);

        void onRenderingStart(boolean started);

        void onError2();

        void onPlaybackCompleted();
    }

    /**
     * Names follow the platform player's lifecycle, and getState exposes the current value.
     */
    public enum PlayerState {
        IDLE,
        ERROR,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        END,
    }


}
