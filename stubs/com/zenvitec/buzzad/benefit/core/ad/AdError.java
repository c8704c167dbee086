// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.core.ad;

public class AdError extends Exception {
    public enum AdErrorType { NO_FILL, NETWORK }

    public AdError(AdErrorType type) { super(type.name()); }
}
