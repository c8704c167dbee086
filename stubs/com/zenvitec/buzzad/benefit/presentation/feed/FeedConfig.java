// Stand-in for the BuzzAd SDK's feed settings (not served by any registry): the unit id of a feed and
// the defaults of its screen (close toast on, no toolbar, no separator).
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.content.Context;

import com.zenvitec.buzzad.benefit.presentation.feed.toolbar.FeedToolbarHolder;

import java.io.Serializable;

public class FeedConfig implements Serializable {
    private final String unitId;

    private FeedConfig(Builder builder) {
        unitId = builder.unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isCloseToastEnabled() {
        return true;
    }

    public FeedToolbarHolder buildFeedToolbarHolder() {
        return null;
    }

    public Integer getSeparatorColor() {
        return null;
    }

    public int getSeparatorHeight() {
        return 0;
    }

    public int getSeparatorHorizontalMargin() {
        return 0;
    }

    public static class Builder {
        private final String unitId;

        public Builder(Context context, String unitId) {
            this.unitId = unitId;
        }

        public FeedConfig build() {
            return new FeedConfig(this);
        }
    }
}
