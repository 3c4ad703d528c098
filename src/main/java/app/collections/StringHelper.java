package app.collections;

/**
 * Short text helpers over StringUtils.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static byte[] toUtf8(String s) {
        return StringUtils.toUtf8Bytes(s);
    }

    public static int compareNullSafe(CharSequence a, CharSequence b) {
        return StringUtils.compareNullSafe(a, b);
    }

    public static int compareText(CharSequence a, CharSequence b) {
        return StringUtils.compareText(a, b);
    }

    /** The digits of a phone number, so "+1 (555) 010-20" and "1555 01020" compare equal. */
    public static String normalizePhone(String phone) {
        String digits = StringUtils.digitsOnly(phone);
        return digits != null ? digits : "";
    }

    public static String collapseWhitespace(String text, boolean tabsToSpaces) {
        return StringUtils.collapseWhitespace(text, tabsToSpaces);
    }

    /** The text on one line: newlines become spaces and space runs shrink to one. */
    public static String multilineToSingleLine(String text, boolean tabsToSpaces) {
        return StringUtils.flattenText(text, tabsToSpaces);
    }
}
