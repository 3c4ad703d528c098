package shared.core.crypto;

/**
 * Public half of an RSA key: checks signatures made by the private half and encrypts for it.
 */
public interface RsaPublicKey {
    /** True when signature (as produced by RsaPrivateKey.sign) matches length bytes of data from start. */
    boolean verify(byte[] data, int start, int length, String signature);

    byte[] encrypt(byte[] data);
}
