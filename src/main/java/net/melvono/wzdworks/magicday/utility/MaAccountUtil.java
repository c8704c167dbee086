/*
 * Builds and splits SNS ids and passwords from an account type and id, and picks a user's email
 * based on the stored account type.
 */
package net.melvono.wzdworks.magicday.utility;

import android.content.Context;
import android.util.Base64;

import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.scheme.User;
import net.melvono.wzdworks.magicday.define.OnceConstant;

/**
 * snsId            type:accountId
 */
public class MaAccountUtil {

    public static final int REQUEST_CODE_LOGIN_ACTIVITY              = 500;

    public static String getSNSId(String type, String accountId) {
        StringBuilder builder = new StringBuilder();
        builder.append(type).append(":").append(accountId);
        return builder.toString();
    }

    public static String getSNSPassword(String accountId) {
        // Base64 of the id's bytes in the platform default charset; trim drops the newline that
        // DEFAULT puts at the end.
        return Base64.encodeToString(accountId.getBytes(), Base64.DEFAULT).trim();
    }

    public static String getTypeSNSId(String snsId) {
        // Splits at the first colon, so "g:a:b" gives type "g" and id "a:b"; with no colon the
        // type is empty and the whole string counts as the id.
        int findPos = snsId.indexOf(":");
        if(findPos < 0) {
            return "";
        }
        return snsId.substring(0, findPos);
    }

    public static String getSNSOriginalId(String snsId) {
        int findPos = snsId.indexOf(":");
        if(findPos >= 0) {
            return snsId.substring(findPos + 1, snsId.length());
        }
        return snsId;
    }

    public static String getUserEmail(Context context) {
        String accountType = MaPreference.getPreferences(OnceConstant.sContext, "account_type", "");
        String accountId = MaPreference.getPreferences(OnceConstant.sContext, "account_id", "");

        User currentUser = MalangAPI.getCurrentUser();
        // Without a current user, every account type yields an empty string, even when ids are
        // stored.
        if(currentUser == null) {
            return "";
        }

        // Facebook and Weibo use the server user's email, and Google+ uses the stored id after its
        // first colon. Email and any unmatched type return the stored id unchanged.
        if(accountType.equals("Facebook")) {
            return currentUser.getEmail();

        } else if(accountType.equals("Google+")) {
            return getSNSOriginalId(accountId);

        } else if(accountType.equals("Weibo")) {
            return currentUser.getEmail();

        } else if(accountType.equals("Email")) {
            return accountId;
        }

        return accountId;
    }
}
