/*
 * Robolectric test of the sound button on MediaPlayerView: starting from mute(), two clicks on the
 * control view's sound image must first unmute and then mute the video view again.
 */
package com.kakao.adfit.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerViewTest {
    @Test
    public void soundButtonTurnsSoundOnWhileMutedAndOffWhileOn() {
        MediaPlayerView view = new MediaPlayerView(RuntimeEnvironment.getApplication(), null, 0);
        view.mute();

        view.controlView.getSoundImageView().performClick();
        assertFalse(view.videoView.isMuted());

        // The second click shows the button toggles both ways rather than only turning sound on.
        view.controlView.getSoundImageView().performClick();
        assertTrue(view.videoView.isMuted());
    }
}
