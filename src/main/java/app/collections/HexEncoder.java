/*
 * Renders a long as 16 lowercase hex characters, two per byte, so 0x1234 becomes
 * "3412000000000000".
 */
package app.collections;

import com.seldezo.client.core.AppLog;

public class HexEncoder {

    /**
     * Expects 0..255. Each nibble maps to '0'..'9' (48 plus n) or 'a'..'f' (97 plus n minus 10),
     * so 171 gives "ab".
     */
    private static String toHexPair(int value) {
        int high = value >> 4;
        int low = value - (high << 4);
        StringBuilder builder = AppLog.newBuilder("");
        if (high < 10) {
            high += 48;
        } else {
            high += 97;
            high -= 10;
        }
        StringBuilder pairBuilder = AppLog.newBuilder(builder.append((char) high).toString());
        if (low < 10) {
            low += 48;
        } else {
            low += 97;
            low -= 10;
        }
        return pairBuilder.append((char) low).toString();
    }

    // Bytes are written starting with the least significant one.
    public static String toHexString(long value) {
        // The top byte is shifted with >>> so a negative value is not sign-extended; -1 yields
        // sixteen 'f' characters.
        return toHexPair((int) (0xffL & value)) + toHexPair((int) ((0xff00L & value) >> 8))
                + toHexPair((int) ((0xff0000L & value) >> 16))
                + toHexPair((int) ((0xff000000L & value) >> 24))
                + toHexPair((int) ((0xff00000000L & value) >> 32))
                + toHexPair((int) ((0xff0000000000L & value) >> 40))
                + toHexPair((int) ((0xff000000000000L & value) >> 48))
                + toHexPair((int) ((value & ~0xffffffffffffffL) >>> 56));
    }
}
