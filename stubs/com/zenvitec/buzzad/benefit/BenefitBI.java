// Stand-in for the BuzzAd SDK's BI event sender (not served by any registry; its BI server can't be had):
// each event is written to the log instead of being sent.
package com.zenvitec.buzzad.benefit;

import com.zenvitec.lib.BuzzLog;

import java.util.Map;

public class BenefitBI {
    public static void trackEvent(String unitId, String type, String name, Map<String, Object> attributes) {
        BuzzLog.d("BenefitBI", "unit " + unitId + ": " + type + "/" + name + " " + attributes);
    }
}
