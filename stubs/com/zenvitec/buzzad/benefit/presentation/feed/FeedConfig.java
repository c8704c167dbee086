// Stand-in for the BuzzAd SDK's feed settings (not served by any registry): the unit id of a feed and
// the defaults of its screen (close toast on, no toolbar, no separator); no ads ever fill.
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

        public Builder adsAdapterClass(Class<?> value) { return this; }
        public Builder articlesAdapterClass(Class<?> value) { return this; }
        public Builder feedHeaderViewAdapterClass(Class<?> value) { return this; }
        public Builder articlesEnabled(boolean value) { return this; }
        public Builder imageTypeEnabled(boolean value) { return this; }
        public Builder autoLoadingEnabled(boolean value) { return this; }

        public FeedConfig build() {
            return new FeedConfig(this);
        }
    }
}
