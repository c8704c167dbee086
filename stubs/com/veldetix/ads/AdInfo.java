// Stand-in for the VeldeTix ad SDK (not served by any registry): one ad impression as the server gave it, its
// images and its state (active, displayed, clicked, cached, test mode).
package com.veldetix.ads;

import android.graphics.Bitmap;

import java.util.Date;

class AdInfo implements Cloneable {
    String accessToken;
    String sessionId;
    String adImpressionId;
    String clickUrl;
    String adImagePath;
    String frameColor;
    int barHeight;
    Date expireDate;
    Bitmap adImage;
    Bitmap barBgImage;
    Bitmap barTitleImage;
    private boolean active;
    private boolean displayed;
    private boolean clicked;
    private boolean cached;
    private boolean testModeEnabled;

    void reset() {
        accessToken = sessionId = adImpressionId = clickUrl = adImagePath = frameColor = null;
        barHeight = 0;
        expireDate = null;
        adImage = barBgImage = barTitleImage = null;
        active = displayed = clicked = cached = testModeEnabled = false;
    }

    /** An impression was given and its image loaded. */
    boolean isValied() {
        return adImpressionId != null && adImage != null;
    }

    boolean isExpired() {
        return expireDate != null && !expireDate.after(new Date());
    }

    boolean isActive() { return active; }

    void setActive(boolean active) { this.active = active; }

    void setDisplayed(boolean displayed) { this.displayed = displayed; }

    boolean isClicked() { return clicked; }

    void setClicked(boolean clicked) { this.clicked = clicked; }

    void setCached(boolean cached) { this.cached = cached; }

    boolean isTestModeEnabled() { return testModeEnabled; }

    void setTestModeEnabled(boolean testModeEnabled) { this.testModeEnabled = testModeEnabled; }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
