/*
 * Logging facade whose five level methods all have empty bodies, so callers still build their
 * arguments but nothing is printed; revertToString joins varargs, writing "null" for a null array,
 * and nothing in this class calls it.
 */
package net.melvono.wzdworks.magicday.utility;

public class MaLog {
    public static final String TAG_PREFIX = "Ma_";

    private static String revertToString(String... strings) {
        StringBuffer sb = new StringBuffer();
        if(strings == null) {
            sb.append("null");
        }
        else {
            for(String str : strings) sb.append(str);
        }
        return sb.toString();
    }

    public static void v(String tag, String... strings) {
    }

    public static void d(String tag, String... strings) {
    }

    public static void i(String tag, String... strings) {
    }

    public static void w(String tag, String... strings) {
    }

    public static void e(String tag, String... strings) {
    }
}
