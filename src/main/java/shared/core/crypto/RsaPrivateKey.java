package shared.core.crypto;

/**
 * Private half of an RSA key: signs (the signature as text) and decrypts what the public half
 * encrypted.
 */
public interface RsaPrivateKey {
    String sign(byte[] data);

    /** The plain bytes, or null when the data can't be decrypted. */
    byte[] decrypt(byte[] data);
}
