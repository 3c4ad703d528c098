/*
 * Stand-in server (stubs/server): the server side, in plain Java, of what the client does through
 * com.seldezo.platform.crypto (native Aes, Rsa, Md5). Conventions, kept in this one file so the
 * client's replacement can match them:
 *   - passwords: the client sends the lower-case hex MD5 of the UTF-8 password (StringUtils.hashToHex);
 *     the plain password is accepted too.
 *   - public keys: Base64 (no line breaks) of the X.509 SubjectPublicKeyInfo DER of an RSA key.
 *   - signatures ("sign" header): Base64 of SHA256withRSA over the payload as sent.
 *   - encrypted payloads ("key" header): key = Base64 of the AES key wrapped with RSA/ECB/PKCS1Padding
 *     for the receiver's public key (data longer than one block in blocks of key bytes - 11, each
 *     giving one key-size block); payload = a random 16-byte IV, then AES/CBC/PKCS5Padding
 *     ciphertext; "ocl" gives the plain length.
 * These are the formats of the client's native replacement (stubs/native/crypto.c).
 * The server holds one RSA key pair (keys/server.pk8.pem and keys/server.crt) and makes one for each
 * channel (its status's public_key), so a payload encrypted for a channel is opened here with that
 * channel's key, which also names the channel (the client's channel packets carry no channel name),
 * and relayed to the members as plain text.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    static final String SIGNATURE = "SHA256withRSA";
    static final String KEY_WRAP = "RSA/ECB/PKCS1Padding";
    static final String PAYLOAD_CIPHER = "AES/CBC/PKCS5Padding";

    final PrivateKey privateKey;
    final PublicKey publicKey;
    final String publicKeyText;

    Crypto(File keyDir) throws Exception {
        String pem = new String(Files.readAllBytes(new File(keyDir, "server.pk8.pem").toPath()), StandardCharsets.US_ASCII);
        String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
        try (InputStream in = new FileInputStream(new File(keyDir, "server.crt"))) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            publicKey = cert.getPublicKey();
        }
        publicKeyText = Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    /** A key pair of its own, of the server key's size (one for each channel). */
    Crypto(Crypto like) throws Exception {
        java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
        g.initialize(((java.security.interfaces.RSAKey) like.privateKey).getModulus().bitLength());
        java.security.KeyPair pair = g.generateKeyPair();
        privateKey = pair.getPrivate();
        publicKey = pair.getPublic();
        publicKeyText = Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the given text is the password or its hex MD5 (any letter case). */
    static boolean passwordMatches(String stored, String given) {
        if (stored == null || given == null || given.isEmpty()) {
            return false;
        }
        return stored.equals(given) || md5Hex(stored).equalsIgnoreCase(given);
    }

    String sign(byte[] data) {
        try {
            Signature s = Signature.getInstance(SIGNATURE);
            s.initSign(privateKey);
            s.update(data);
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a payload encrypted for this server's key (a channel's key): returns the plain bytes,
     * inflated when "icl" says so, or null when the payload is not for this key.
     */
    byte[] open(Frame f) {
        if (!f.isEncrypted()) {
            return f.inflated(f.body);
        }
        try {
            byte[] aesKey = rsaDecrypt(Base64.getDecoder().decode(f.get("key").trim()));
            Cipher aes = Cipher.getInstance(PAYLOAD_CIPHER);
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(f.body, 0, 16));
            byte[] plain = aes.doFinal(f.body, 16, f.body.length - 16);
            int ocl = f.intHeader("ocl");
            if (ocl > 0 && ocl < plain.length) {
                byte[] cut = new byte[ocl];
                System.arraycopy(plain, 0, cut, 0, ocl);
                plain = cut;
            }
            return Frame.inflate(plain, f.intHeader("icl"));
        } catch (Exception e) {
            return null;
        }
    }

    /** RSA PKCS#1 v1.5 decryption of one or more key-size blocks. */
    private byte[] rsaDecrypt(byte[] data) throws Exception {
        int block = (((java.security.interfaces.RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int pos = 0; pos < data.length; pos += block) {
            Cipher unwrap = Cipher.getInstance(KEY_WRAP);
            unwrap.init(Cipher.DECRYPT_MODE, privateKey);
            out.write(unwrap.doFinal(data, pos, Math.min(block, data.length - pos)));
        }
        return out.toByteArray();
    }

    /** The other direction of open, for a given public key. */
    static Frame seal(Frame f, byte[] plain, PublicKey to) throws Exception {
        java.security.SecureRandom random = new java.security.SecureRandom();
        byte[] aesKey = new byte[32];
        random.nextBytes(aesKey);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher wrap = Cipher.getInstance(KEY_WRAP);
        wrap.init(Cipher.ENCRYPT_MODE, to);
        Cipher aes = Cipher.getInstance(PAYLOAD_CIPHER);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] cipher = aes.doFinal(plain);
        f.set("key", Base64.getEncoder().encodeToString(wrap.doFinal(aesKey)));
        f.set("ocl", Integer.toString(plain.length));
        f.body = new byte[16 + cipher.length];
        System.arraycopy(iv, 0, f.body, 0, 16);
        System.arraycopy(cipher, 0, f.body, 16, cipher.length);
        return f;
    }

    static PublicKey parsePublicKey(String text) throws IOException {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(text)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
