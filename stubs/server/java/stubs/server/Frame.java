/*
 * Stand-in server (stubs/server): one packet of the app's framing, as app.transport.MessageBuilder
 * writes it and app.transport.ProtocolParser reads it.
 *   - text packets: "LT\n", "name:value\n" header lines, a blank line, then "cl" bytes of payload.
 *     "icl" is the size before compression (zlib deflate), "key" an RSA-wrapped AES key and "ocl"
 *     the size before encryption; compression comes first, encryption second.
 *   - binary packets (voice data): 8 bytes little-endian: payload length (2), message id (4),
 *     page id (2), then the payload (under 4096 bytes).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class Frame {
    static final int MAX_BODY = 4120576;

    final Map<String, String> headers = new LinkedHashMap<>();
    byte[] body = new byte[0];
    boolean binary;
    int messageId;
    int pageId;

    String get(String name) {
        return headers.get(name);
    }

    Frame set(String name, String value) {
        if (value == null || value.isEmpty()) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
        return this;
    }

    String type() {
        String ct = headers.get("ct");
        return ct == null ? "" : ct;
    }

    boolean isEncrypted() {
        return headers.containsKey("key");
    }

    /** The payload as text, after inflating; null when it is encrypted (see Crypto.open). */
    String text() {
        byte[] plain = inflated(body);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    /** Inflates when the header says the bytes were compressed ("icl"); otherwise returns them. */
    byte[] inflated(byte[] bytes) {
        if (isEncrypted()) {
            return null;
        }
        return inflate(bytes, intHeader("icl"));
    }

    static byte[] inflate(byte[] bytes, int inflatedSize) {
        if (inflatedSize <= 0 || bytes == null) {
            return bytes;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(bytes);
            byte[] out = new byte[inflatedSize];
            int n = inflater.inflate(out);
            return n == inflatedSize ? out : null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    int intHeader(String name) {
        try {
            String v = headers.get(name);
            return v == null ? -1 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    Frame copy() {
        Frame f = new Frame();
        f.headers.putAll(headers);
        f.body = body;
        f.binary = binary;
        f.messageId = messageId;
        f.pageId = pageId;
        return f;
    }

    static Frame json(String userName, String json) {
        Frame f = new Frame();
        f.set("ct", "json");
        f.set("un", userName);
        f.body = json.getBytes(StandardCharsets.UTF_8);
        return f;
    }

    static Frame binary(int messageId, int pageId, byte[] payload) {
        Frame f = new Frame();
        f.binary = true;
        f.messageId = messageId;
        f.pageId = pageId;
        f.body = payload;
        return f;
    }

    /** Header lines in insertion order; cl is written last as MessageBuilder does. */
    byte[] encode() {
        if (binary) {
            byte[] out = new byte[8 + body.length];
            out[0] = (byte) body.length;
            out[1] = (byte) (body.length >> 8);
            out[2] = (byte) messageId;
            out[3] = (byte) (messageId >> 8);
            out[4] = (byte) (messageId >> 16);
            out[5] = (byte) (messageId >> 24);
            out[6] = (byte) pageId;
            out[7] = (byte) (pageId >> 8);
            System.arraycopy(body, 0, out, 8, body.length);
            return out;
        }
        StringBuilder sb = new StringBuilder("LT\n");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (!e.getKey().equals("cl")) {
                sb.append(e.getKey()).append(':').append(e.getValue().replace('\n', ' ')).append('\n');
            }
        }
        sb.append("cl:").append(body.length).append("\n\n");
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[head.length + body.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }

    /** Reads one packet from a stream; null at a clean end of stream. */
    static Frame read(InputStream in) throws IOException {
        int b0 = in.read();
        if (b0 < 0) {
            return null;
        }
        byte[] first = new byte[3];
        first[0] = (byte) b0;
        readFully(in, first, 1, 2);
        if (first[0] == 'L' && first[1] == 'T' && first[2] == '\n') {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int prev = '\n';
            while (true) {
                int c = in.read();
                if (c < 0) {
                    throw new EOFException("end of stream inside a header");
                }
                if (c == '\n' && prev == '\n') {
                    break;
                }
                head.write(c);
                prev = c;
                if (head.size() > 65536) {
                    throw new IOException("header too long");
                }
            }
            Frame f = new Frame();
            f.parseHeader(new String(head.toByteArray(), StandardCharsets.UTF_8));
            int cl = f.intHeader("cl");
            if (cl < 0 || cl > MAX_BODY) {
                throw new IOException("bad cl " + f.get("cl"));
            }
            f.body = new byte[cl];
            readFully(in, f.body, 0, cl);
            return f;
        }
        byte[] hdr = new byte[8];
        System.arraycopy(first, 0, hdr, 0, 3);
        readFully(in, hdr, 3, 5);
        Frame f = parseBinaryHeader(hdr);
        readFully(in, f.body, 0, f.body.length);
        return f;
    }

    /** Parses one datagram. */
    static Frame parse(byte[] data, int offset, int length) throws IOException {
        if (length >= 3 && data[offset] == 'L' && data[offset + 1] == 'T' && data[offset + 2] == '\n') {
            for (int i = offset + 3; i < offset + length; i++) {
                if (data[i] == '\n' && data[i - 1] == '\n') {
                    Frame f = new Frame();
                    f.parseHeader(new String(data, offset + 3, i - offset - 3, StandardCharsets.UTF_8));
                    int cl = f.intHeader("cl");
                    int start = i + 1;
                    if (cl < 0 || start + cl > offset + length) {
                        throw new IOException("bad cl");
                    }
                    f.body = new byte[cl];
                    System.arraycopy(data, start, f.body, 0, cl);
                    return f;
                }
            }
            throw new IOException("no header end");
        }
        if (length < 8) {
            throw new IOException("short packet");
        }
        byte[] hdr = new byte[8];
        System.arraycopy(data, offset, hdr, 0, 8);
        Frame f = parseBinaryHeader(hdr);
        if (8 + f.body.length > length) {
            throw new IOException("short binary packet");
        }
        System.arraycopy(data, offset + 8, f.body, 0, f.body.length);
        return f;
    }

    private static Frame parseBinaryHeader(byte[] h) throws IOException {
        int len = (h[0] & 0xFF) | ((h[1] & 0xFF) << 8);
        int mid = (h[2] & 0xFF) | ((h[3] & 0xFF) << 8) | ((h[4] & 0xFF) << 16) | ((h[5] & 0xFF) << 24);
        int pid = (h[6] & 0xFF) | ((h[7] & 0xFF) << 8);
        if (len >= 4096 || mid < 0) {
            throw new IOException("bad binary packet header");
        }
        return binary(mid, pid, new byte[len]);
    }

    private void parseHeader(String head) {
        for (String line : head.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
    }

    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    @Override
    public String toString() {
        if (binary) {
            return "[binary mid " + messageId + " pid " + pageId + " " + body.length + " bytes]";
        }
        return "[" + headers + " " + body.length + " bytes]";
    }
}
