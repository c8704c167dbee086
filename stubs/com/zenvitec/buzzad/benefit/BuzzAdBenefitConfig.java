// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit;

import android.content.Context;

public final class BuzzAdBenefitConfig {
    private BuzzAdBenefitConfig() {}

    public static final class Builder {
        public Builder(Context context) {}
        public BuzzAdBenefitConfig build() { return new BuzzAdBenefitConfig(); }
    }
}
