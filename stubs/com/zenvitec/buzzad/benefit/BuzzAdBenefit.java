// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.zenvitec.buzzad.benefit.core.application.DailyActiveUserCollector;
import com.zenvitec.buzzad.benefit.core.models.UserProfile;

import java.util.HashMap;
import java.util.Map;

public final class BuzzAdBenefit {
    private static final BuzzAdBenefit INSTANCE = new BuzzAdBenefit();
    private static UserProfile userProfile;
    private static BuzzAdBenefitConfig config;
    private static final PrivacyPolicyManager PRIVACY = new PrivacyPolicyManager();

    public static BuzzAdBenefit getInstance() { return INSTANCE; }

    private final Core core = new Core();

    public static void init(Application application, BuzzAdBenefitConfig benefitConfig) {
        config = benefitConfig;
        application.registerActivityLifecycleCallbacks(new DailyActiveUserCollector());
    }

    public Core getCore() { return core; }

    /** The SDK's core: the headers its own requests carry (the user id of the profile, when set). */
    public static final class Core {
        public Map<String, String> getRequestHeader() {
            Map<String, String> headers = new HashMap<>();
            if (userProfile != null && userProfile.userId != null) headers.put("User-Id", userProfile.userId);
            return headers;
        }
    }

    public static PrivacyPolicyManager getPrivacyPolicyManager() { return config == null ? null : PRIVACY; }

    public static UserProfile getUserProfile() { return userProfile; }

    public static void setUserProfile(UserProfile profile) { userProfile = profile; }

    /** Opens the inquiry web page for the feed unit. */
    public void showInquiryPage(Context context, String unitId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/inquiry?unit=" + unitId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try { context.startActivity(intent); } catch (RuntimeException ignored) { }
    }

    public static final class PrivacyPolicyManager {
        private boolean consent;
        public void grantConsent() { consent = true; }
    }
}
