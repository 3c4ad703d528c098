/*
 * Builds the client's wire packets: a text header that opens with "LT", then name:value lines and
 * a blank line, followed by the payload bytes. The many public builder names are thin forwards
 * that end in the fifteen-argument buildPacket. That method may deflate the payload and may
 * encrypt it with a transform whose key the given Verifier wraps, then asks buildPacketBody for
 * the header and appends the payload. Auth and confirm packets are header-only and written
 * directly. Small lookups turn codec, platform and status names into numeric codes, and the
 * signing key is fetched from ClientSession at build time.
 */
package app.transport;

import app.collections.StringUtils;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.Strings;

import app.codec.ByteTransform;
import app.codec.SecureChannel;
import app.codec.Verifier;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class MessageBuilder {
    /**
     * Client identity strings shared process-wide; they start empty and are public and mutable, so
     * any caller may set them.
     */
    public static String clientName = "";
    public static String clientVersion = "";
    public static String clientPlatform = "";

    /**
     * Builds a header-only login packet, so it carries cl:0, and the trailing blank line closes
     * the header. A null or empty network omits nw. For example, "bob" and "lan" give LT, ct:snka,
     * un:bob, cl:0, nw:lan and then the blank line. A null username is appended as the text null.
     */
    public static byte[] buildAuthPacket(String username, String network) {
        StringBuilder sb = new StringBuilder("LT\n");
        sb.append("ct:snka\n");
        sb.append("un:").append(username).append("\n");
        sb.append("cl:0\n");
        if (network != null && network.length() > 0)
            sb.append("nw:").append(network).append("\n");
        sb.append("\n");
        return StringUtils.toUtf8Bytes(sb.toString());
    }

    /**
     * Appends the network name right after "RL" with no separator or newline; a null network
     * yields just "RL", encoded as UTF-8.
     */
    public static byte[] buildRelayPacket(String network) {
        String res = "RL";
        if (network != null)
            res += network;
        return StringUtils.toUtf8Bytes(res);
    }

    /**
     * Matches names case-insensitively: speex gives 1, amr 2 and opus 4. Null or any other name
     * gives 0, so an unknown codec looks the same as a missing one.
     */
    public static int codecId(String codec) {
        if (codec != null) {
            if (codec.equalsIgnoreCase("speex"))
                return 1;
            if (codec.equalsIgnoreCase("amr"))
                return 2;
            if (codec.equalsIgnoreCase("opus"))
                return 4;
        }
        return 0;
    }

    /**
     * Each known name maps to one single-bit value, compared case-insensitively; a caller wanting
     * several flags must combine them itself. Null or unknown names give 0.
     */
    public static int platformFlags(String platform) {
        if (platform != null) {
            if (platform.equalsIgnoreCase("desktop"))
                return 0x00000001;
            if (platform.equalsIgnoreCase("mobile"))
                return 0x00000002;
            if (platform.equalsIgnoreCase("windows"))
                return 0x00010000;
            if (platform.equalsIgnoreCase("android"))
                return 0x00040000;
            if (platform.equalsIgnoreCase("ios"))
                return 0x00080000;
            if (platform.equalsIgnoreCase("radio gateway"))
                return 0x00100000;
        }
        return 0;
    }

    /**
     * These are plain codes from 1 to 5, not separate bits, so OR-ing two of them is ambiguous:
     * standby 1 OR online 2 gives 3, the same as busy. Null or unknown status gives 0.
     */
    public static int statusFlags(String status) {
        if (status != null) {
            if (status.equalsIgnoreCase("online"))
                return 0x00000002;
            if (status.equalsIgnoreCase("away"))
                return 0x00000004;
            if (status.equalsIgnoreCase("busy"))
                return 0x00000003;
            if (status.equalsIgnoreCase("headphones"))
                return 0x00000005;
            if (status.equalsIgnoreCase("standby"))
                return 0x00000001;
        }
        return 0;
    }

    /**
     * Forwards with signing off and no explicit transform. Compression is forced once the payload
     * exceeds 1024 bytes, so a 2000-byte packet is deflated even with compress false, while a
     * 1024-byte one is not. Encryption still happens when verifier is non-null.
     */
    public static byte[] buildUnsignedPacket(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildPacket(
                bulky,
                packet,
                username,
                channel,
                recipient,
                false,
                network,
                route,
                command,
                contentType,
                id,
                verifier,
                null,
                compress || (packet != null && packet.length > 1024));
    }

    /**
     * Returns null unless both username and recipient are given. The optional to line uses
     * describe(true), so it carries host and port but not priority: host srv with port 5000 gives
     * to:srv:5000. The header ends with cl:0 since nothing follows.
     */
    public static byte[] buildConfirmPacket(String username, String recipient, ServerAddress address) {
        if (username == null || recipient == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder("LT\n");
        sb.append("ct:confirm\n");
        sb.append("cid:").append(username).append("\n");
        sb.append("rid:").append(recipient).append("\n");
        sb.append("cl:0\n");

        if (address != null) {
            sb.append("to").append(":").append(address.describe(true)).append("\n");
        }

        sb.append("\n");
        return StringUtils.toUtf8Bytes(sb.toString());
    }

    /**
     * Returns only the header, without transforming or appending data. Capacity is 0 and command,
     * content type and id are null, so ct defaults to json. data supplies the cl length and, when
     * signing, the signed bytes. Null data returns null.
     */
    public static byte[] buildHeader(
            boolean bulky,
            byte[] data,
            String username,
            String channel,
            String recipient,
            boolean signing,
            String route,
            String network,
            String keyStr,
            int plainLength,
            int originalLength
    ) {
        return buildPacketBody(bulky, data, username, channel, recipient, signing, route, network, keyStr,
                plainLength, originalLength, 0, null, null, null);
    }

    /**
     * Forwards with signing on, no transform override and no compression, passing capacity through
     * so that a positive value is written as jl.
     */
    public static byte[] buildPacket(boolean bulky, byte[] data, String username, String channel, String recipient,
                                      String network, String route, String command, int capacity,
                                      String contentType, String id, Verifier verifier) {
        return buildPacket(bulky, data, username, channel, recipient, true, network, route, command, capacity,
                contentType, id, verifier, null, false);
    }

    /**
     * Same as buildUnsignedPacket except that signing is on; compression is still forced above
     * 1024 bytes.
     */
    public static byte[] buildSignedPacket(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildPacket(
                bulky,
                packet,
                username,
                channel,
                recipient,
                true,
                network,
                route,
                command,
                contentType,
                id,
                verifier,
                null,
                compress || (packet != null && packet.length > 1024));
    }

    /**
     * Forwards with capacity 0, so no jl line is written.
     */
    public static byte[] buildPacket(boolean bulky, byte[] data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, data, username, channel, recipient, signing, network, route, command, 0,
                contentType, id, verifier, transform, tryCompress);
    }

    /**
     * Steps run in a fixed order: optional deflate, then optional encryption, then a header built
     * from the final payload, then the two are joined. Building the header last means cl and any
     * signature describe the bytes actually sent. Returns null when data is null, compression
     * fails, or the wrapped key cannot be turned into text.
     */
    public static byte[] buildPacket(
            boolean bulky,
            byte[] data,
            String username,
            String channel,
            String recipient,
            boolean signing,
            String network,
            String route,
            String command,
            int capacity,
            String contentType,
            String id,
            Verifier verifier,
            ByteTransform transform,
            boolean tryCompress)
    {
        if (data == null) {
            return null;
        }

        byte[] payload = data;
        // -1 means not encrypted; buildPacketBody writes ocl and icl only for positive values, so
        // this sentinel keeps those lines out.
        int plainLength = -1;
        int originalLength;
        // originalLength records the uncompressed size for the icl line; payload is cleared so
        // that a failure inside the try can be detected below.
        if (tryCompress) {
            originalLength = data.length;
            payload = null;
            int n;

            try {
                Deflater compresser = new Deflater();
                compresser.setInput(data);
                compresser.finish();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                // finish() was called, so deflating in 8 KB chunks until finished() drains all
                // compressed output even when it exceeds one buffer.
                while (!compresser.finished()) {
                    n = compresser.deflate(buffer);
                    output.write(buffer,0,n);
                }

                // Releases the Deflater's native resources once all output is collected.
                compresser.end();
                payload = output.toByteArray();
            }
            catch (Throwable ex1) {
                // Ignore
            }

            // Any Throwable during compression leaves payload null, and the whole packet is
            // abandoned rather than sent uncompressed.
            if (payload == null) {
                return null;
            }
        }
        else {
            originalLength = -1;
        }

        String keyStr;
        // Encryption runs only with a verifier. plainLength is taken before encrypting, so ocl
        // reports the compressed or raw size. For example, 3000 bytes deflated to 900 and then
        // encrypted give icl:3000, ocl:900 and cl set to the encrypted length.
        if (verifier != null) {
            plainLength = payload.length;
            ByteTransform aes;
            // A caller-supplied transform wins; otherwise a new one is made from the settings' AES
            // key.
            if (transform == null) {
                aes = ServiceLocator.getSettings().createTransform(ServiceLocator.getSettings().getAesKey());
            }
            else {
                aes = transform;
            }
            // The transform's own key is wrapped by the verifier and turned into text for the key
            // line. This is checked before encrypting, so a failure exits without doing the
            // encryption.
            keyStr = ServiceLocator.getSettings().toText(verifier.encryptKey(aes.getKey()));

            if (keyStr == null || keyStr.length() == 0) {
                AppLog.logError("Failed to serialize encryption key", "entry", "Failed to serialize encryption key", null);
                return null;
            }

            // Encrypts the possibly compressed bytes; the header built below sees this encrypted
            // array.
            payload = aes.encrypt(payload);
        }
        else {
            keyStr = null;
        }

        // The header is built from payload after all transforms, then BufferPool.concat places the
        // header bytes first and the payload after them.
        return BufferPool.concat(buildPacketBody(bulky, payload, username, channel, recipient, signing, route,
                network, keyStr, plainLength, originalLength, capacity, command, contentType, id), payload);
    }

    // Builds the text header that precedes the payload
    private static byte[] buildPacketBody(
            boolean bulky,
            byte[] data,
            String username,
            String channel,
            String recipient,
            boolean signing,
            String route,
            String network,
            String keyStr,
            int plainLength,
            int originalLength,
            int capacity,
            String command,
            String contentType,
            String id)
    {
        String signature = null;
        if (data == null) {
            return null;
        }

        // Lines are written in a fixed order: cmd, ct, ki, id, the user block, nw, key, ocl, icl,
        // jl, and cl last. Each line has the form name:value followed by a newline.
        StringBuilder header = new StringBuilder("LT\n");

        if (!Strings.isEmpty(command)) {
            header.append("cmd:").append(command).append("\n");
        }

        // Content type
        {
            // ct is always written; a null or empty content type falls back to json.
            header.append("ct:");
            if (!Strings.isEmpty(contentType)) {
                header.append(contentType).append("\n");
            }
            else {
                header.append("json").append("\n");
            }
        }

        // ki:2 is added only for bulky packets sent without a network.
        if (bulky && Strings.isEmpty(network)) {
            header.append("ki:").append(2).append("\n");
        }

        if (!Strings.isEmpty(id)) {
            header.append("id:").append(id).append("\n");
        }

        // cid, rid, rt and the signature are written only when username is non-null, so with a
        // null username they are dropped even if given. An empty channel, recipient or route is
        // skipped.
        if (username != null) {
            header.append("un:").append(username).append("\n");
            if (channel != null && channel.length() > 0) {
                header.append("cid:").append(channel).append("\n");
            }
            if (recipient != null && recipient.length() > 0) {
                header.append("rid:").append(recipient).append("\n");
            }
            if (route != null && route.length() > 0) {
                header.append("rt:").append(route).append("\n");
            }

            // Signature
            if (signing) {
                // Signing needs a ready key from ClientSession. Without one, or when the signature
                // comes back empty, the sign line is left out silently and the packet still goes
                // out.
                SecureChannel signer = ClientSession.getSigningKey();
                if (signer != null && signer.isReady()) {
                    // Signs data as passed in, which from buildPacket is the compressed and
                    // encrypted payload, not the caller's original bytes.
                    signature = signer.getSigner().sign(data);
                }
                if (signature != null && signature.length() > 0) {
                    header.append("sign:").append(signature).append("\n");
                }
            }
        }

        if (network != null && network.length() > 0) {
            header.append("nw:").append(network).append("\n");
        }

        // The key line appears exactly when buildPacket had a verifier; buildHeader passes keyStr
        // straight from its caller.
        if (keyStr != null) {
            header.append("key:").append(keyStr).append("\n");
        }
        // Only positive lengths are written, so both the -1 sentinel and an empty payload omit ocl
        // and, below, icl.
        if (plainLength > 0) {
            header.append("ocl:").append(plainLength).append("\n");
        }
        if (originalLength > 0) {
            header.append("icl:").append(originalLength).append("\n");
        }
        // jl appears only for a positive capacity; only the builders that take a capacity argument
        // pass anything other than 0.
        if (capacity > 0) {
            header.append("jl:").append(capacity).append("\n");
        }

        // cl is the length of data after all transforms. The empty line appended next ends the
        // header, so the payload starts right after it.
        header.append("cl:").append(data.length).append("\n");
        header.append("\n");
        return StringUtils.toUtf8Bytes(header.toString());
    }

    /**
     * The error text is inserted without JSON escaping, so it must contain no quotes or
     * backslashes.
     */
    // The requests call the packet builders above under these names as well (same arguments).

    public static byte[] buildPacket(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        // Forwards to buildSignedPacket with the same arguments, so signing is requested and
        // payloads over 1024 bytes are compressed.
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    /**
     * Goes through buildSignedPacket like its siblings; encryption happens only when verifier is
     * non-null, not because of the method name.
     */
    public static byte[] buildEncryptedPacket(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    /**
     * Also routes through buildSignedPacket, so it signs whenever a key is ready and encrypts
     * whenever verifier is non-null.
     */
    public static byte[] buildPlainPacket(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    public static byte[] encode(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    /**
     * Like buildPlainPacket, this forwards to buildSignedPacket; pass a null verifier to get an
     * unencrypted payload.
     */
    public static byte[] encodePlain(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    public static byte[] buildSignedPacketAlt(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    public static byte[] buildEncryptedCommand(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    public static byte[] buildPlainCommand(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    public static byte[] buildSessionPacket(boolean bulky, byte[] packet, String username, String channel,
                                      String recipient, String network, String route, String command,
                                      String contentType, String id, Verifier verifier, boolean compress) {
        return buildSignedPacket(bulky, packet, username, channel, recipient, network, route, command, contentType, id, verifier, compress);
    }

    /**
     * Forwards directly to the fourteen-argument buildPacket, keeping the caller's signing,
     * transform and compression choices with capacity 0. Unlike the twelve-argument group, there
     * is no automatic compression above 1024 bytes.
     */
    public static byte[] buildCommand(boolean bulky, byte[] data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, data, username, channel, recipient, signing, network, route, command, contentType, id, verifier, transform, tryCompress);
    }

    public static byte[] buildSubscribePacket(boolean bulky, byte[] data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, data, username, channel, recipient, signing, network, route, command, contentType, id, verifier, transform, tryCompress);
    }

    public static byte[] build(boolean bulky, byte[] data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, data, username, channel, recipient, signing, network, route, command, contentType, id, verifier, transform, tryCompress);
    }

    public static byte[] buildExtendedPacket(boolean bulky, byte[] data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, data, username, channel, recipient, signing, network, route, command, contentType, id, verifier, transform, tryCompress);
    }

    public static byte[] buildOfflinePacket(boolean bulky, byte[] data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, data, username, channel, recipient, signing, network, route, command, contentType, id, verifier, transform, tryCompress);
    }

    /**
     * Same forward as buildCommand, with no automatic compression.
     */
    public static byte[] buildImagePacket(boolean bulky, byte[] data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, data, username, channel, recipient, signing, network, route, command, contentType, id, verifier, transform, tryCompress);
    }

    /**
     * Encodes the string payload to UTF-8 before the same forward as buildCommand, so a multi-byte
     * character counts as several bytes in cl.
     */
    public static byte[] buildJsonCommand(boolean bulky, String data, String username, String channel,
                                       String recipient, boolean signing, String network, String route,
                                       String command, String contentType, String id,
                                       Verifier verifier, ByteTransform transform, boolean tryCompress) {
        return buildPacket(bulky, StringUtils.toUtf8Bytes(data), username, channel, recipient, signing, network, route, command, contentType, id, verifier, transform, tryCompress);
    }

    /**
     * Forwards to the twelve-argument buildPacket: signed, uncompressed, with capacity written as
     * jl when positive.
     */
    public static byte[] buildUploadPacket(boolean bulky, byte[] data, String username, String channel, String recipient,
                                      String network, String route, String command, int capacity,
                                      String contentType, String id, Verifier verifier) {
        return buildPacket(bulky, data, username, channel, recipient, network, route, command, capacity, contentType, id, verifier);
    }

    public static byte[] encodeCommand(boolean bulky, byte[] data, String username, String channel, String recipient,
                                      String network, String route, String command, int capacity,
                                      String contentType, String id, Verifier verifier) {
        return buildPacket(bulky, data, username, channel, recipient, network, route, command, capacity, contentType, id, verifier);
    }

    /**
     * Builds a one-field JSON object: a null error gives {"error":""}, and timeout gives
     * {"error":"timeout"}.
     */
    public static String buildErrorPacket(String error) {
        StringBuilder res = new StringBuilder("{\"error\":\"");
        res.append(error != null ? error : "");
        res.append("\"}");
        return res.toString();
    }
}
