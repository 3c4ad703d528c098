package lib.core.util;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

import java.util.Locale;

/**
 * String comparison helpers over StringUtils (names, addresses, texts with placeholders).
 */
public final class StringCompare {
    private StringCompare() {
    }

    /** Case-insensitive order of names (Strings; anything else compares as ""). */
    private static final SortComparator NAME_ORDER = new SortComparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return StringUtils.compareIgnoreCase(lhs instanceof CharSequence ? (CharSequence) lhs : "",
                    rhs instanceof CharSequence ? (CharSequence) rhs : "");
        }
    };

    public static SortComparator getComparator() {
        return NAME_ORDER;
    }

    /** Case-sensitive; null sorts as an empty string. */
    public static int compare(CharSequence a, CharSequence b) {
        return StringUtils.compareNullSafe(a, b);
    }

    public static int compareStrings(CharSequence a, CharSequence b) {
        return StringUtils.compareIgnoreCase(a != null ? a : "", b != null ? b : "");
    }

    public static int compareInts(int a, int b) {
        return Integer.compare(a, b);
    }

    /** Compares length chars from each start, ignoring case; 0 when equal. */
    public static int compareRegion(CharSequence a, int aStart, CharSequence b, int bStart, int length) {
        return StringUtils.compareRegion(a, aStart, b, bStart, length, true);
    }

    /** Server addresses are equal when they match ignoring case (null equals null). */
    public static boolean equal(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equalsIgnoreCase(b);
    }

    public static boolean isSame(String a, String b) {
        return equal(a, b);
    }

    /** Position of filter in text ignoring case, or -1. */
    public static int indexOf(CharSequence text, CharSequence filter) {
        return StringUtils.indexOfIgnoreCase(text, filter);
    }

    /** Lower-cased key form of a name (Locale.ROOT); null stays null. */
    public static String normalize(String s) {
        return s != null ? s.toLowerCase(Locale.ROOT) : null;
    }

    /** Replaces every placeholder in text; null text stays null. */
    public static String replace(String text, String placeholder, String value) {
        return StringUtils.replaceAll(text, placeholder, value != null ? value : "");
    }

    /** The hash the app stores and sends instead of a typed password. */
    public static String encode(String password) {
        return StringUtils.hashToHex(password);
    }

    public static String encodePassword(String password) {
        return encode(password);
    }

    public static String bytesToString(byte[] data, int offset, int length) {
        return StringUtils.decodeUtf8Range(data, offset, length);
    }

    public static String formatPercent(int value) {
        return StringUtils.formatPercent(value);
    }

    public static boolean isEmail(String text) {
        return StringUtils.isValidEmail(text);
    }
}
