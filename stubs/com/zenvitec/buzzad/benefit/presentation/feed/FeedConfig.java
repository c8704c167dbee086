// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.content.Context;

public final class FeedConfig {
    private final String unitId;

    private FeedConfig(String unitId) { this.unitId = unitId; }

    public String getUnitId() { return unitId; }

    public static final class Builder {
        private final String unitId;

        public Builder(Context context, String unitId) { this.unitId = unitId; }
        public Builder adsAdapterClass(Class<?> value) { return this; }
        public Builder articlesAdapterClass(Class<?> value) { return this; }
        public Builder feedHeaderViewAdapterClass(Class<?> value) { return this; }
        public Builder articlesEnabled(boolean value) { return this; }
        public Builder imageTypeEnabled(boolean value) { return this; }
        public Builder autoLoadingEnabled(boolean value) { return this; }
        public FeedConfig build() { return new FeedConfig(unitId); }
    }
}
