package shared.core.crypto;

/**
 * AES cipher over one key (Analytics.getCrypto().createAesCipher(key)): what encrypt returns,
 * decrypt turns back into the plain bytes (possibly followed by padding bytes).
 */
public interface AesCipher {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data, int start, int length);
}
