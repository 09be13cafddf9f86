/*
 * Static string helpers: a null-or-empty test and a rolling base-31 hash.
 */
package app.text;

import java.util.regex.Pattern;

public abstract class StringUtils {
    public static final int EMPTY_HASH = 0;

    private static final Pattern LINE_BREAKS = Pattern.compile("([\t\r\n])+");

    public static boolean isEmpty(String s) {
        return s == null || s.length() <= 0;
    }

    // 与 String.hashCode() 相同的算法
    public static int computeHash(final String s) {
        int hash = 0;
        // Each step multiplies by 31 and adds the char, wrapping on int overflow, so "ab" gives
        // 97*31+98 = 3105; empty returns 0 and null throws.
        if (s.length() > 0) {
            final char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                hash = hash * 31 + chars[i];
            }
        }
        return hash;
    }

}
