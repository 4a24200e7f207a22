/*
 * A mutable holder that HybridCipher.rsaWrap fills with the RSA-sealed key and AES data.
 */
package unnamed;

public class WrappedPayload {
    public byte[] encryptedKey;
    public byte[] encryptedData;
}
