/*
 * Collects static string and byte helpers: UTF-8 conversion, lowercase hex encoding and decoding,
 * case-insensitive comparison and search, whitespace and newline cleanup, URL host handling, radix
 * parsing with overflow checks, version comparison and password or email checks. The cleanup
 * methods all build on replaceAll, which rescans from the start after every substitution. The
 * comparisons all end in compareRegion. extractHost chains normalizeUrl, java.net.URL and
 * stripBrackets, so an IPv6 host is bracketed for parsing and unbracketed in the result.
 */
package app.collections;

import android.net.Uri;

import app.util.BufferPool;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

import java.net.URL;
import java.text.NumberFormat;
import java.util.regex.Pattern;

public class StringUtils {
    public static String charsetName = "UTF-8";
    private static final SortComparator primaryFactory = new StringComparator();
    private static final SortComparator defaultFactory = new PrefixComparator();

    /**
     * The chunks are joined by BufferPool.join and decoded as UTF-8; null input, a null join
     * result and zero total length all give null, the last because decodeUtf8Range rejects zero
     * length.
     */
    public static String decodeChunks(byte[][] data) {
        if (data == null) {
            return null;
        } else {
            byte[] merged = BufferPool.join(data);
            return merged != null ? decodeUtf8Range(merged, 0, merged.length) : null;
        }
    }

    public static String extractHost(String url) {
        url = normalizeUrl(url);
        if (url == null) {
            return "";
        } else {
            boolean hasScheme = url.contains("://");

            try {
                final URL link = new URL(hasScheme ? url : "http://" + url);
                url = stripBrackets(link.getHost());
                return url == null ? "" : url;
            } catch (Throwable e) {
                return "";
            }
        }
    }

    /**
     * Returns null unless the range is non-empty and lies inside data; decoding errors also give
     * null.
     */
    public static String decodeUtf8Range(byte[] data, int offset, int length) {
        if (data != null && offset >= 0 && length > 0 && offset + length <= data.length) {
            try {
                return new String(data, offset, length, "UTF-8");
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike collapseWhitespace, every line break ends up as a single space. E.g. "a\r\n\r\nb\t c"
     * with tabsToSpaces true becomes "a\n\nb\t c", then "a\nb\t c", then "a b\t c", then "a b  c",
     * and finally "a b c".
     */
    public static String flattenText(String source, boolean tabsToSpaces) {
        if (source != null) {
            source = normalizeNewlines(source);
            source = replaceAll(source, "\n\n", "\n");
            source = source.replace("\n", " ");
            if (tabsToSpaces) {
                source = replaceAll(source, "\t", " ");
            }

            source = replaceAll(source, "  ", " ");
            source = source.trim();
            return source;
        } else {
            return source;
        }
    }

    /**
     * Case-sensitive, with null treated as empty; the result is the first differing char
     * difference or else the length difference, e.g. "ab" against "abc" gives 2 - 3 = -1.
     */
    public static int compareText(CharSequence firstString, CharSequence secondString) {
        if (firstString == null) {
            firstString = "";
        }

        if (secondString == null) {
            secondString = "";
        }

        CharSequence sourceString = firstString;
        CharSequence targetString = secondString;
        return compareRegion(sourceString, 0, targetString, 0, Math.max(firstString.length(), secondString.length()), false);
    }

    /**
     * Case-insensitive counterpart of compareText, again treating null as an empty sequence.
     */
    public static int compareNullSafe(CharSequence a, CharSequence b) {
        CharSequence s1 = a != null ? a : "";
        CharSequence s2 = b != null ? b : "";
        return compareIgnoreCase(s1, s2);
    }

    public static boolean startsWithIgnoreCase(CharSequence text, CharSequence prefix) {
        if (text != null && prefix != null) {
            if (prefix.length() > text.length()) {
                return false;
            }

            int length = prefix.length();
            // Two Strings go through regionMatches; other CharSequences are compared char by char,
            // with upper-case and lower-case folding.
            if (text instanceof String && prefix instanceof String) {
                return ((String) text).regionMatches(true, 0, (String) prefix, 0, length);
            }

            for (int i = 0; i < length; ++i) {
                char first = text.charAt(i);
                char second = prefix.charAt(i);
                if (first != second && Character.toUpperCase(first) != Character.toUpperCase(second)
                        && Character.toLowerCase(first) != Character.toLowerCase(second)) {
                    return false;
                }
            }

            return true;
        }

        // two nulls are treated as a match, a single null never matches
        return text == null && prefix == null;
    }

    /**
     * Polynomial hash with base 31 computed in a long that wraps on overflow, then passed through
     * Math.abs; e.g. "ab" gives 31 * 97 + 98 = 3105.
     */
    public static long stringHash(String string) {
        long h = 0L;

        for(int i = 0; i < string.length(); ++i) {
            h = 31L * h + (long)string.charAt(i);
        }

        return Math.abs(h);
    }

    /**
     * Needs a non-empty, even-length string of hex digits in either case, or it returns null; each
     * pair fills one byte, high digit first, so "0aFF" gives 0x0A and 0xFF (-1 as a signed byte).
     */
    public static byte[] hexToBytes(String hex) {
        if (!isHexRange(hex, 0, hex != null ? hex.length() : 0) || hex.length() % 2 != 0) {
            return null;
        } else {
            byte[] bytes = new byte[hex.length() / 2];

            for(int n = 0; n < hex.length(); n += 2) {
                int i = n / 2;
                int val = Character.digit(hex.charAt(n), 16) << 4;
                bytes[i] = (byte)(val + Character.digit(hex.charAt(n + 1), 16));
            }

            return bytes;
        }
    }

    /**
     * Throws the exception itself instead of returning it, so the return statements after its
     * calls are not reached.
     */
    private static NumberFormatException invalidIntException(String s) {
        throw new NumberFormatException(AppLog.concat("Invalid int ", s));
    }

    /**
     * Throws in the same way, for the long parser.
     */
    private static NumberFormatException invalidLongException(String s) {
        throw new NumberFormatException(AppLog.concat("Invalid long ", s));
    }

    /**
     * Collects each new character once in sb to count distinct ones. Null or fewer than 7
     * characters counts as low variety, as do fewer than 4 distinct characters, e.g. "aaabbbccc"
     * has 3.
     */
    public static boolean isLowVariety(String s) {
        if (s != null && s.length() >= 7) {
            final StringBuilder sb = new StringBuilder();

            for(int i = 0; i < s.length(); ++i) {
                char c = s.charAt(i);
                if (sb.toString().indexOf(c) == -1) {
                    sb.append(c);
                }
            }

            return sb.length() < 4;
        } else {
            return true;
        }
    }

    /**
     * The UTF-8 bytes of the input, with null taken as an empty string, are hashed by the settings
     * object from ServiceLocator and hex-encoded; any failure along the way yields "".
     */
    public static String hashToHex(String s) {
        try {
            final byte[] data = (s != null ? s : "").getBytes("UTF-8");
            return toHex(ServiceLocator.getSettings().hash(data));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * CRLF pairs become "\n" first; any remaining lone "\r" is then removed, not turned into a
     * newline.
     */
    public static String normalizeNewlines(String text) {
        if (text != null) {
            text = replaceAll(text, "\r\n", "\n");
            text = replaceAll(text, "\r", "");
        }

        return text;
    }

    /**
     * Keeps only ASCII 0-9, e.g. "a1-b2" gives "12"; null comes back as null.
     */
    public static String digitsOnly(String value) {
        if (value != null) {
            StringBuilder sb = new StringBuilder(value.length());

            for(int i = 0; i < value.length(); ++i) {
                char ch = value.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    sb.append(ch);
                }
            }

            value = sb.toString();
        }

        return value;
    }

    /**
     * Emits two lowercase hex digits per byte, so the output is twice the input length; e.g. byte
     * 0x3C gives "3c", and -1 gives "ff" because the shifted value is masked to four bits.
     */
    public static String toHex(byte[] bytes) {
        if (bytes != null) {
            StringBuilder result = new StringBuilder();

            for(int i = 0; i < bytes.length; ++i) {
                // high nibble first, then low nibble
                int value = bytes[i] >>> 4 & 15;
                int count = 0;

                // count makes the body run exactly twice per byte; 97 and 48 are the codes of 'a'
                // and '0'.
                do {
                    if (value > 9) {
                        value -= 10;
                        result.append((char)(97 + value));
                    } else {
                        result.append((char)(48 + value));
                    }

                    value = bytes[i] & 15;
                } while(count++ < 1);
            }

            return result.toString();
        } else {
            return null;
        }
    }

    /**
     * Reads up to four dot-separated integers into a zero-filled array; parsing stops at the first
     * failure and keeps what was read. E.g. "1.x.3" gives [1,0,0,0], and "1.2.3.4.5" gives
     * [1,2,3,0] because after three parts the rest, "4.5", fails to parse.
     */
    private static int[] parseVersionParts(String version) {
        int[] parts = new int[4];

        try {
            int num = 0;
            int lastPos = 0;
            int pos = version.indexOf(".", lastPos);

            while(pos > 0 && num < 3) {
                String part = version.substring(lastPos, pos);
                parts[num] = Integer.parseInt(part);
                lastPos = pos + 1;
                pos = version.indexOf(".", lastPos);
                ++num;
            }

            String part = version.substring(lastPos);
            parts[num] = Integer.parseInt(part);
        } catch (Throwable e) {
        }

        return parts;
    }

    /**
     * Removes a leading "[" and a trailing "]" independently, so "[::1]" becomes "::1" and an
     * unmatched bracket is dropped too.
     */
    public static String stripBrackets(String host) {
        if (host != null) {
            int start = 0;
            int end = host.length();
            if (host.startsWith("[")) {
                start = 1;
            }

            if (host.endsWith("]")) {
                end = host.length() - 1;
            }

            host = host.substring(start, end);
        }

        return host;
    }

    /**
     * Null input and encoding failure both give null.
     */
    public static byte[] toUtf8Bytes(String s) {
        if (s == null) {
            return null;
        }

        try {
            return s.getBytes("UTF-8");
        } catch (Throwable e) {
            return null;
        }
    }

    public static byte[] toUtf8(String s) {
        return toUtf8Bytes(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Requires an '@' (char 64) after at least one character, and pos < length - 3 demands at
     * least three characters after it. Addresses whose lowercased form starts with the support or
     * info local part are rejected.
     */
    public static boolean isValidEmail(String email) {
        if (email != null) {
            int pos = email.indexOf(64);
            if (pos > 0 && pos < email.length() - 3) {
                email = MediaUtils.lowerCase((CharSequence)email);
                return !email.startsWith("support@") && !email.startsWith("info@");
            }
        }

        return false;
    }

    /**
     * Counts ASCII digits anywhere in the string, stopping once seven are found; null gives false.
     */
    public static boolean hasSevenDigits(String password) {
        boolean foundDigit = false;
        if (password != null) {
            int count = 0;

            for(int i = 0; i < password.length() && count < 7; ++i) {
                char c = password.charAt(i);
                if (c >= '0' && c <= '9') {
                    ++count;
                }
            }

            foundDigit = count >= 7;
        }

        return foundDigit;
    }

    /**
     * Each lookahead only scans forward on the same line, and find tries every position, so the
     * result is true when some single line holds both an ASCII lowercase and an ASCII uppercase
     * letter.
     */
    public static boolean hasMixedCase(String s) {
        final Pattern pattern = Pattern.compile("(?=.*[a-z])(?=.*[A-Z])");
        return pattern.matcher(s).find();
    }

    /**
     * True when any digit occurs; with find, the .* parts only widen the match, and a line break
     * before the digit does not prevent it.
     */
    public static boolean containsDigit(String s) {
        final Pattern pattern = Pattern.compile(".*\\d+.*");
        return pattern.matcher(s).find();
    }

    /**
     * Both factories are single instances created when the class loads and shared by every caller.
     */
    public static SortComparator getPrimaryFactory() {
        return primaryFactory;
    }

    public static SortComparator getDefaultFactory() {
        return defaultFactory;
    }

    /**
     * Compares whole sequences ignoring case: the longer length is passed and compareRegion clips
     * each side to its own end.
     */
    public static int compareIgnoreCase(CharSequence firstString, CharSequence secondString) {
        int l1 = firstString.length();
        int l2 = secondString.length();
        int l = l1 > l2 ? l1 : l2;
        return compareRegion(firstString, 0, secondString, 0, l, true);
    }

    public static int compareRegionIgnoreCase(CharSequence firstString, int firstStart, CharSequence secondString, int secondStart, int length) {
        return compareRegion(firstString, firstStart, secondString, secondStart, length, true);
    }

    public static int compareRegion(CharSequence firstString, int firstStart, CharSequence secondString, int secondStart, int length, boolean ignoreCase) {
        // each region is clipped to the end of its own sequence
        int firstLength = length;
        if (firstStart + length > firstString.length()) {
            firstLength = firstString.length() - firstStart;
        }

        if (secondStart + length > secondString.length()) {
            length = secondString.length() - secondStart;
        }

        // The loop covers the shorter clipped region; when it ends without a difference the
        // clipped lengths decide, e.g. "abc" against "ab" gives 3 - 2 = 1.
        int count = firstStart + (firstLength < length ? firstLength : length);

        while (firstStart < count) {
            char first = firstString.charAt(firstStart++);
            char second = secondString.charAt(secondStart++);
            if (first != second) {
                if (ignoreCase) {
                    // Folding through upper and then lower case makes chars such as 'a' and 'A'
                    // equal, so only differences that survive folding are returned.
                    first = Character.toLowerCase(Character.toUpperCase(first));
                    second = Character.toLowerCase(Character.toUpperCase(second));
                }

                int c = first - second;
                if (c != 0) {
                    return c;
                }
            }
        }

        return firstLength - length;
    }

    /**
     * True only for a non-empty range inside s made entirely of ASCII digits; null, empty s, a
     * negative offset, zero length or a range past the end give false.
     */
    public static boolean isDigitRange(String s, int offset, int length) {
        if (s != null && s.length() > 0 && offset >= 0 && length > 0) {
            int end = offset + length;
            if (end <= s.length()) {
                for (int i = offset; i < end; ++i) {
                    if ("0123456789".indexOf(s.charAt(i)) == -1) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /** Like isHexRange, for decimal digits. */
    public static boolean isDecimalRange(String s, int offset, int length) {
        if (s != null && s.length() > 0 && offset >= 0 && length > 0) {
            int end = offset + length;
            if (end <= s.length()) {
                for (int i = offset; i < end; ++i) {
                    if ("0123456789".indexOf(s.charAt(i)) == -1) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Same range checks as isDigitRange, but hex digits of either case are accepted, e.g. "0aF".
     */
    public static boolean isHexRange(String s, int offset, int length) {
        if (s != null && s.length() > 0 && offset >= 0 && length > 0) {
            int end = offset + length;
            if (end <= s.length()) {
                for (int i = offset; i < end; ++i) {
                    if ("0123456789abcdefABCDEF".indexOf(s.charAt(i)) == -1) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Parses length characters starting at offset in the given radix, allowing one leading '-' but
     * no '+'. Positive inputs are negated after the last digit. An invalid radix throws with its
     * own message, and every other bad input throws NumberFormatException through
     * invalidIntException.
     */
    public static int parseIntRadix(String s, int offset, int length, int radix) {
        if (radix >= 2 && radix <= 36) {
            if (s != null && offset >= 0) {
                if (length >= 1 && offset + length <= s.length()) {
                    boolean negative = false;
                    int result = 0;
                    if (s.charAt(offset) == '-') {
                        negative = true;
                    }

                    if (negative) {
                        --length;
                        ++offset;
                        // A lone "-" has no digits and is rejected.
                        if (length == 0) {
                            invalidIntException(s);
                            return 0;
                        }
                    }

                    // accumulate negatively to cover Integer.MIN_VALUE
                    int multmin = Integer.MIN_VALUE / radix;
                    int n = offset + length;
                    int digit = offset;

                    while(true) {
                        if (digit >= n) {
                            if (negative) {
                                return result;
                            }

                            result = -result;
                            // "2147483648" accumulates to MIN_VALUE, whose negation is still
                            // negative, so it is rejected, while "-2147483648" returns MIN_VALUE
                            // above.
                            if (result < 0) {
                                invalidIntException(s);
                                return 0;
                            }

                            return result;
                        }

                        int i = digit;
                        ++digit;
                        int j = Character.digit(s.charAt(i), radix);
                        if (j == -1) {
                            invalidIntException(s);
                            return 0;
                        }

                        // A result already below MIN_VALUE / radix would overflow when multiplied,
                        // so it is rejected first.
                        if (multmin > result) {
                            invalidIntException(s);
                            return 0;
                        }

                        result *= radix;
                        // Checks that subtracting the digit keeps the result at or above MIN_VALUE
                        // before subtracting.
                        if (result < Integer.MIN_VALUE + j) {
                            invalidIntException(s);
                            return 0;
                        }

                        result -= j;
                    }
                } else {
                    invalidIntException(s);
                    return 0;
                }
            } else {
                invalidIntException(s);
                return 0;
            }
        } else {
            throw new NumberFormatException(AppLog.concatInt("Invalid radix: ", radix));
        }
    }

    /**
     * Same scheme as parseIntRadix in long arithmetic, so the accepted range is Long.MIN_VALUE to
     * Long.MAX_VALUE.
     */
    public static long parseLongRadix(String s, int offset, int length, int radix) {
        if (radix >= 2 && radix <= 36) {
            if (s != null && offset >= 0) {
                if (length >= 1 && offset + length <= s.length()) {
                    boolean negative = false;
                    long result = 0L;
                    if (s.charAt(offset) == '-') {
                        negative = true;
                    }

                    if (negative) {
                        --length;
                        ++offset;
                        if (length == 0) {
                            invalidLongException(s);
                            return 0L;
                        }
                    }

                    // accumulate negatively to cover Long.MIN_VALUE
                    long multmin = Long.MIN_VALUE / radix;
                    int n = offset + length;
                    int digit = offset;

                    while(true) {
                        if (digit >= n) {
                            if (negative) {
                                return result;
                            }

                            result = -result;
                            // Only Long.MIN_VALUE stays negative after negation, so a positive
                            // input one above Long.MAX_VALUE is rejected here.
                            if (result < 0L) {
                                invalidLongException(s);
                                return 0L;
                            }

                            return result;
                        }

                        int i = digit;
                        ++digit;
                        int j = Character.digit(s.charAt(i), radix);
                        if (j == -1) {
                            invalidLongException(s);
                            return 0L;
                        }

                        if (multmin > result) {
                            invalidLongException(s);
                            return 0L;
                        }

                        result *= (long)radix;
                        if (result < Long.MIN_VALUE + (long)j) {
                            invalidLongException(s);
                            return 0L;
                        }

                        result -= (long)j;
                    }
                } else {
                    invalidLongException(s);
                    return 0L;
                }
            } else {
                invalidLongException(s);
                return 0L;
            }
        } else {
            throw new NumberFormatException(AppLog.concatInt("Invalid radix: ", radix));
        }
    }

    /** Same as replaceAll. */
    public static String replace(String text, String search, String replacement) {
        return replaceAll(text, search, replacement);
    }

    /**
     * Replaces every occurrence, rescanning from the start after each substitution, so text
     * produced by a replacement can match again: "aaa" with "aa" to "a" gives "aa" and then "a".
     * If any argument is null, text is returned as given.
     */
    public static String replaceAll(String text, String search, String replacement) {
        if (text != null && search != null && replacement != null) {
            int pos = text.indexOf(search);
            if (pos > -1) {
                // a replacement that contains the search string is applied only once to avoid an endless loop
                boolean replacementContainsSearch = replacement.contains(search);
                // An empty search is contained in every replacement, so it inserts the replacement
                // once at the front.
                do {
                    text = text.substring(0, pos) + replacement + text.substring(search.length() + pos);
                    pos = text.indexOf(search);
                } while (!replacementContainsSearch && pos > -1);
                return text;
            }
        }

        return text;
    }

    /**
     * Like flattenText but keeps single line breaks; e.g. "a\n\n\nb" becomes "a\nb" because
     * replaceAll repeats until no "\n\n" remains.
     */
    public static String collapseWhitespace(String text, boolean tabsToSpaces) {
        if (text != null) {
            text = normalizeNewlines(text);
            text = replaceAll(text, "\n\n", "\n");
            if (tabsToSpaces) {
                text = replaceAll(text, "\t", " ");
            }

            text = replaceAll(text, "  ", " ");
            text = text.trim();
            return text;
        } else {
            return text;
        }
    }

    /**
     * Trims first, then limits runs of newlines by replacing max + 1 newlines with max until none
     * are left; e.g. with 2, four newlines become three and then two. A value of 0 or below
     * removes every newline, since search is then one "\n" and replace is empty.
     */
    public static String wrapLines(String text, int maxConsecutiveNewLines, boolean tabsToSpaces) {
        if (text == null) {
            return null;
        } else {
            text = text.trim();
            StringBuilder search = new StringBuilder("\n");
            StringBuilder replace = new StringBuilder();

            for(int i = 0; i < maxConsecutiveNewLines; ++i) {
                search.append("\n");
                replace.append("\n");
            }

            text = normalizeNewlines(text);
            text = replaceAll(text, search.toString(), replace.toString());
            if (tabsToSpaces) {
                text = replaceAll(text, "\t", " ");
            }

            text = replaceAll(text, "  ", " ");
            text = text.trim();
            return text;
        }
    }

    /**
     * Searches link for text ignoring case and returns the first index or -1; an empty text gives
     * 0 and any null gives -1.
     */
    public static int indexOfIgnoreCase(CharSequence link, CharSequence text) {
        if (link != null && text != null) {
            int tl = text.length();
            int ll = link.length();
            if (tl <= 0) {
                return ll > 0 ? 0 : ll;
            } else if (tl > ll) {
                return -1;
            } else {
                int n = 0;

                // find the next position of the first character, then verify the rest
                char t;
                // Moves n to the first position whose char folds equal to the first char of text.
                for(t = text.charAt(n); n < link.length(); ++n) {
                    if (Character.toLowerCase(Character.toUpperCase(t)) == Character.toLowerCase(Character.toUpperCase(link.charAt(n)))) {
                        break;
                    }
                }

                while(n + tl <= ll) {
                    int count = 0;

                    // Compares the remaining tl - 1 chars; count reaches tl only when none differ,
                    // e.g. finding "bc" in "xAbC" stops at 'b' at 2, matches 'C' against 'c' and
                    // returns 2.
                    for(int i = n + 1; count++ < tl - 1; ++i) {
                        if (Character.toLowerCase(Character.toUpperCase(link.charAt(i))) != Character.toLowerCase(Character.toUpperCase(text.charAt(count)))) {
                            break;
                        }
                    }

                    if (count == tl) {
                        return n;
                    }

                    // After a miss, resumes the first-char scan one past n.
                    for(n += 1; n < link.length(); ++n) {
                        if (Character.toLowerCase(Character.toUpperCase(t)) == Character.toLowerCase(Character.toUpperCase(link.charAt(n)))) {
                            break;
                        }
                    }
                }

                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Hosts are taken with android.net.Uri and compared ignoring case; a URL that
     * MediaUtils.isEmpty reports empty, or one without a host, counts as an empty host, so two
     * such inputs match.
     */
    public static boolean sameHost(String urlA, String urlB) {
        String hostA = MediaUtils.isEmpty(urlA) ? null : Uri.parse(urlA).getHost();
        String hostB = MediaUtils.isEmpty(urlB) ? null : Uri.parse(urlB).getHost();
        return compareNullSafe(hostA, hostB) == 0;
    }

    /**
     * Compares up to four numeric parts and returns 1 when b is higher, -1 when a is higher and 0
     * otherwise. E.g. a "1.2" and b "1.10" give [1,2,0,0] and [1,10,0,0], so the result is 1; both
     * arrays always have four entries, so the final length comparison gives 0.
     */
    public static int compareVersions(String a, String b) {
        a = a != null ? a : "";
        b = b != null ? b : "";
        int[] ay = parseVersionParts(a);
        int[] by = parseVersionParts(b);

        int i;
        for(i = 0; i < ay.length && i < by.length; ++i) {
            if (by[i] > ay[i]) {
                return 1;
            }

            if (by[i] < ay[i]) {
                return -1;
            }
        }

        return Integer.compare(by.length, ay.length);
    }

    /**
     * Wraps an IPv6 host in square brackets when it isn't bracketed yet.
     */
    public static String normalizeUrl(String url) {
        // Returns null for null or blank input; otherwise the host is the part after "://", or
        // from the start, up to the next "/".
        if (url == null) {
            return null;
        }

        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return null;
        }

        int hostStart = trimmed.indexOf("://");
        if (hostStart >= 0) {
            hostStart += 3;
        } else {
            hostStart = 0;
        }

        int hostEnd = trimmed.indexOf("/", hostStart);
        if (hostEnd < hostStart) {
            hostEnd = trimmed.length();
        }

        String host = trimmed.substring(hostStart, hostEnd);
        // A host with fewer than two colons, such as name:port, is returned trimmed but otherwise
        // unchanged, as is one already starting with "[".
        if (countChar(host, ':') < 2) {
            return trimmed;
        }

        if (host.startsWith("[")) {
            return trimmed;
        }

        // The closing bracket is added only if missing, and the rebuilt string passes through
        // MediaUtils.normalize.
        String opened = AppLog.concat("[", host);
        String closed = !opened.endsWith("]") ? AppLog.concat(opened, "]") : opened;
        return (String) MediaUtils.normalize((CharSequence) (trimmed.substring(0, hostStart) + closed + trimmed.substring(hostEnd).trim()));
    }

    /**
     * Null gives 0.
     */
    public static int countChar(String s, char c) {
        if (s == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == c) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Fills the "%value%" placeholder of the device's util_percent string with the number
     * formatted for the default locale, so grouping separators may appear.
     */
    public static String formatPercent(int value) {
        return AppGlobals.getDeviceInfo().getString("util_percent").replace("%value%", NumberFormat.getInstance().format((long)value));
    }

    /**
     * True for any character other than ASCII letters and digits, including spaces and non-ASCII
     * letters.
     */
    public static boolean hasSpecialChars(String s) {
        final Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
        return pattern.matcher(s).find();
    }
}
