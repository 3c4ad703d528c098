package shared.core.crypto;

/**
 * This device's RSA key pair as the crypto provider hands it out (Analytics.getCrypto().getRsaKeys()).
 */
public interface RsaKeyPair {
    RsaPublicKey getPublicKey();

    RsaPrivateKey getPrivateKey();
}
