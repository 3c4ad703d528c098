package com.seldezo.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 with the standard alphabet, in whole text (encode/decode) and in 4-character blocks for
 * Base64OutputStream. Option bit 8 breaks encoded lines after 76 characters.
 */
final class Base64 {
    /** Option: wrap encoded text into lines of 76 characters. */
    static final int DO_BREAK_LINES = 8;

    private static final byte EQUALS_SIGN = (byte) '=';
    /** Decode-table value of white space, which is skipped. */
    private static final byte WHITE_SPACE_ENC = -5;
    /** Decode-table value of the padding character. */
    private static final byte EQUALS_SIGN_ENC = -1;
    /** Decode-table value of any other character, which is invalid. */
    private static final byte INVALID_ENC = -9;

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] DECODABET = new byte[128];

    static {
        java.util.Arrays.fill(DECODABET, INVALID_ENC);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
        DECODABET['='] = EQUALS_SIGN_ENC;
        DECODABET[' '] = WHITE_SPACE_ENC;
        DECODABET['\t'] = WHITE_SPACE_ENC;
        DECODABET['\n'] = WHITE_SPACE_ENC;
        DECODABET['\r'] = WHITE_SPACE_ENC;
    }

    private Base64() {
    }

    /** The decode table: a value 0..63 per alphabet character, -1 for '=', -5 white space, -9 other. */
    static byte[] decodeTable(int options) {
        return DECODABET;
    }

    /**
     * Encodes the first numSigBytes (1 to 3) of source into the four characters of b4, padding
     * with '='. Returns b4.
     */
    static byte[] encodeBlock(byte[] b4, byte[] source, int numSigBytes, int options) {
        int in = (numSigBytes > 0 ? (source[0] & 0xFF) << 16 : 0)
                | (numSigBytes > 1 ? (source[1] & 0xFF) << 8 : 0)
                | (numSigBytes > 2 ? (source[2] & 0xFF) : 0);
        b4[0] = ALPHABET[(in >>> 18) & 0x3F];
        b4[1] = ALPHABET[(in >>> 12) & 0x3F];
        b4[2] = numSigBytes > 1 ? ALPHABET[(in >>> 6) & 0x3F] : EQUALS_SIGN;
        b4[3] = numSigBytes > 2 ? ALPHABET[in & 0x3F] : EQUALS_SIGN;
        return b4;
    }

    /**
     * Decodes the four characters at source[srcOffset] into destination[destOffset] and returns how
     * many bytes they give (1 to 3).
     */
    static int decodeBlock(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        if (source[srcOffset + 2] == EQUALS_SIGN) {
            int out = ((DECODABET[source[srcOffset]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12);
            destination[destOffset] = (byte) (out >>> 16);
            return 1;
        }
        if (source[srcOffset + 3] == EQUALS_SIGN) {
            int out = ((DECODABET[source[srcOffset]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12)
                    | ((DECODABET[source[srcOffset + 2]] & 0xFF) << 6);
            destination[destOffset] = (byte) (out >>> 16);
            destination[destOffset + 1] = (byte) (out >>> 8);
            return 2;
        }
        int out = ((DECODABET[source[srcOffset]] & 0xFF) << 18)
                | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12)
                | ((DECODABET[source[srcOffset + 2]] & 0xFF) << 6)
                | (DECODABET[source[srcOffset + 3]] & 0xFF);
        destination[destOffset] = (byte) (out >> 16);
        destination[destOffset + 1] = (byte) (out >> 8);
        destination[destOffset + 2] = (byte) out;
        return 3;
    }

    /** The Base64 text of len bytes of source from off. */
    static String encode(byte[] source, int off, int len, int options) {
        boolean breakLines = (options & DO_BREAK_LINES) != 0;
        StringBuilder sb = new StringBuilder((len + 2) / 3 * 4 + (breakLines ? len / 57 : 0));
        byte[] three = new byte[3];
        byte[] b4 = new byte[4];
        int lineLength = 0;
        for (int i = 0; i < len; i += 3) {
            int n = Math.min(3, len - i);
            System.arraycopy(source, off + i, three, 0, n);
            encodeBlock(b4, three, n, options);
            for (byte b : b4) {
                sb.append((char) b);
            }
            lineLength += 4;
            if (breakLines && lineLength >= 76 && i + 3 < len) {
                sb.append('\n');
                lineLength = 0;
            }
        }
        return sb.toString();
    }

    /** The bytes of Base64 text; white space is skipped. */
    static byte[] decode(String text) throws IOException {
        byte[] source = text.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream(source.length * 3 / 4);
        byte[] b4 = new byte[4];
        byte[] three = new byte[3];
        int pos = 0;
        for (byte c : source) {
            byte value = (c & 0x80) != 0 ? INVALID_ENC : DECODABET[c];
            if (value == WHITE_SPACE_ENC) {
                continue;
            }
            if (value < EQUALS_SIGN_ENC) {
                throw new IOException("Invalid character in Base64 data.");
            }
            b4[pos++] = c;
            if (pos == 4) {
                out.write(three, 0, decodeBlock(b4, 0, three, 0, 0));
                pos = 0;
                if (c == EQUALS_SIGN) {
                    break;
                }
            }
        }
        if (pos != 0) {
            throw new IOException("Base64 input not properly padded.");
        }
        return out.toByteArray();
    }
}
