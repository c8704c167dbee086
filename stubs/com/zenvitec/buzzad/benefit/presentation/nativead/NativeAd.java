// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.nativead;

import com.zenvitec.buzzad.benefit.core.models.Ad;

public class NativeAd {
    private final Ad ad;
    private boolean participated;

    public NativeAd(Ad ad) { this.ad = ad; }

    public Ad getAd() { return ad; }
    public boolean isParticipated() { return participated; }
}
