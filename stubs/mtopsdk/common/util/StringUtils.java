// Stand-in for the gateway client's string helpers.
package mtopsdk.common.util;

import java.util.Locale;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** "api" and "version" joined with "$", lower-cased: the key of an API's settings. */
    public static String concatStr2LowerCase(String api, String version) {
        return (api + "$" + version).toLowerCase(Locale.US);
    }
}
