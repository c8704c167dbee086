/*
 * Decides whether an ad or menu type may be shown, based on the lowercased country of the device's
 * configured locale. The style banner is allowed only in kr; the close popup, the full-screen
 * popup and the billing menu are allowed everywhere except cn; the event menu is allowed
 * everywhere.
 */
package net.melvono.wzdworks.magicday.utility;

import android.content.Context;

public class MaSupportPolicyUtil {
    public static final int AD_TYPE_STYLE_BANNER         = 0;
    public static final int AD_TYPE_CLOSE_POPUP          = 1;
    public static final int AD_TYPE_FULL_SCREEN_POPUP    = 2;
    public static final int AD_TYPE_EVENT_MENU           = 3;
    public static final int AD_TYPE_IN_APP_BILLING_MENU  = 4;


    public static boolean isSupport(Context context, int type) {
        try {
            // An empty country code matches neither kr nor cn, so the banner is refused and every
            // other type is allowed.
            String country = context.getResources().getConfiguration().locale.getCountry();
            country = country.toLowerCase();

            // Type values outside 0 to 4 match no case and fall through to true.
            switch(type) {
                case AD_TYPE_STYLE_BANNER:
                    if(country.equals("kr") == false) {
                        return false;
                    }
                    break;

                case AD_TYPE_FULL_SCREEN_POPUP:
                    if(country.equals("cn")) {
                        return false;
                    }
                    break;

                case AD_TYPE_CLOSE_POPUP:
                    if(country.equals("cn")) {
                        return false;
                    }
                    break;

                case AD_TYPE_EVENT_MENU:
                    break;

                case AD_TYPE_IN_APP_BILLING_MENU:
                    if(country.equals("cn")) {
                        return false;
                    }
                    break;
            }

        } catch(Exception e) {
            // Any failure while reading the locale also falls through to true, so the type is
            // allowed.
            e.printStackTrace();
        }

        return true;
    }
}
