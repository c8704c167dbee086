// Stand-in for the ADX GDPR consent SDK (com.talralin.gdpr, not served by any registry). No consent form
// is shown: the app is not served in the EEA, so consent is reported as not required.
package com.talralin.gdpr;

import android.app.Activity;

public class ADXGDPR {

    public enum ADXConsentState {
        ADXConsentStateUnknown, ADXConsentStateNotRequired, ADXConsentStateConfirm, ADXConsentStateDenied
    }

    public interface ADXConsentListener {
        void onResult(ADXConsentState state);
    }

    public static void initWithShowAdxConsent(Activity activity, String appId, boolean showConsent, ADXConsentListener listener) {
        listener.onResult(ADXConsentState.ADXConsentStateNotRequired);
    }
}
