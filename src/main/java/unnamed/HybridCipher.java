/*
 * Encrypts bytes with a fresh AES key and seals that key with an RSA public key; the decrypt side
 * takes the AES key directly from its caller. On the encrypt path, encryptString and encryptPacket
 * call rsaWrap, which generates the key, RSA-encrypts it and calls aesEncrypt, and the result goes
 * to SignedPayload.encode. On the decrypt path, decryptToString and decryptPacket parse a
 * SignedPayload and pass its bytes to aesDecrypt. Most failures are logged and turn into a null
 * result rather than an exception.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hybrid encryption: data is encrypted with a fresh AES key,
 * which is itself encrypted with an RSA public key.
 */
public class HybridCipher {
    private static  final Logger log = new Logger(HybridCipher.class);
    private static final String defaultKey = null;

    /**
     * Holds the X.509-encoded RSA public key bytes that rsaWrap reads; when null, rsaWrap throws
     * IllegalStateException.
     */
    private final byte[] publicKey;
    private final byte[] privateKey;
    /**
     * Both Cipher objects are reused and re-initialized by every encrypt or decrypt call, so calls
     * on one instance must not overlap across threads.
     */
    private final Cipher rsaCipher;
    private final Cipher aesCipher;

    /**
     * Either key may be null and then stays null. A GeneralSecurityException from the constructor
     * is logged, and null is returned instead of an instance.
     */
    public static HybridCipher fromBase64Keys(String publicKeyBase64, String privateKeyBase64) {
        HybridCipher cipher = null;
        try {
            byte[] publicKey = publicKeyBase64 != null ?  Base64.decode(publicKeyBase64.getBytes("UTF-8"), Base64.DEFAULT) : null;
            byte[] privateKey = privateKeyBase64 != null ? Base64.decode(privateKeyBase64.getBytes("UTF-8"), Base64.DEFAULT) : null;
            cipher = new HybridCipher(publicKey, privateKey);
        } catch (GeneralSecurityException e) {
            log.error("wtf? ", e);
        } catch (UnsupportedEncodingException e) {
            log.error("wtf? ", e);
        }
        return cipher;
    }

    /**
     * defaultKey is null, so instances built here carry no second key.
     */
    public static HybridCipher createDefault() {
        return fromBase64Keys(AppConstants.config.getValue(), defaultKey);
    }

    /**
     * Stores aesKey as publicKey and rsaKey as privateKey. getInstance throws if the platform
     * lacks either transformation.
     */
    private HybridCipher(byte[] aesKey, byte[] rsaKey) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this.publicKey = aesKey;
        this.privateKey = rsaKey;
        this.rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        this.aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Returns 16 fresh random bytes from the platform generator, or null if AES is unavailable.
     */
    private byte[] generateAesKey() {
        byte[] keyBytes = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);
            SecretKey skey = kgen.generateKey();
            keyBytes = skey.getEncoded();
        } catch(NoSuchAlgorithmException exc) {
            log.error("wtf ", exc);
        }

        return keyBytes;
    }

    private SecretKeySpec toAesKeySpec(byte[] keyBytes) {
        log.check(keyBytes.length == 128/8, "wrong length");
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Fixed at 128, so aesEncrypt and aesDecrypt accept only 16-byte keys.
     */
    public int getKeySizeBits() {
        return 128;
    }

    /**
     * Each call makes a new AES key, so encrypting the same bytes twice gives different output.
     * The key leaves only in RSA-sealed form, passed with the tag "LWP1" to SignedPayload.encode.
     */
    public String encryptPacket(byte[] raw) {

        WrappedPayload payload = rsaWrap(raw);

        return SignedPayload.encode("LWP1", payload.encryptedKey, payload.encryptedData);
    }

    public String encryptString(String raw) {
        return encryptPacket(StringUtil.toUtf8Bytes(raw));
    }

    /**
     * Takes the AES key from the caller instead of unwrapping one with RSA. The parsed data field
     * must be "LWA" or UnsupportedOperationException is thrown; the mac field is then decrypted as
     * IV plus ciphertext.
     */
    public byte[] decryptPacket(String rawToEncryptedText, byte[] aesKey) {
        SignedPayload signed = new SignedPayload(rawToEncryptedText);

        if(!"LWA".equals(signed.data)) {
            throw new UnsupportedOperationException("Unknown " + signed.data);
        }

        return aesDecrypt(aesKey, signed.mac);
    }

    public String decryptToString(String rawToEncrypted, byte[] aesKey) {
        return StringUtil.fromUtf8Bytes(decryptPacket(rawToEncrypted, aesKey));
    }

    /**
     * Output is the 16-byte IV followed by CBC ciphertext padded to whole 16-byte blocks. For
     * example, 20 input bytes give 32 ciphertext bytes, 48 in all, and empty input gives 32 in
     * all. A wrong key length throws; crypto or stream errors return null.
     */
    public byte[] aesEncrypt(byte[] keyBytes, byte[] raw) {
        byte[] bytes = null;

        if(keyBytes.length != getKeySizeBits()/8) {
            throw new IllegalArgumentException("wrong size " + keyBytes.length);
        }

        try {
            ByteArrayOutputStream oout = new ByteArrayOutputStream();

            SecretKeySpec key = toAesKeySpec(keyBytes);

            // random IV, written in front of the ciphertext
            byte [] ivBytes = new byte[16];
            SecureRandomSource.nextBytes(ivBytes);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            oout.write(ivBytes);

            aesCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            CipherOutputStream encryptOut = new CipherOutputStream(oout, aesCipher);

            encryptOut.write(raw);
            // close runs the cipher's final step, which writes the last padded block; without it
            // that block would be missing.
            encryptOut.close();

            bytes = oout.toByteArray();
        } catch(GeneralSecurityException exc) {
            log.error("wtf? ", exc);
        } catch(IOException exc) {
            log.error("wtf? ", exc);
        }

        return bytes;
    }

    /**
     * Seals a fresh 16-byte AES key under the RSA public key with PKCS#1 padding, so encryptedKey
     * is as long as the RSA modulus, e.g. 256 bytes for a 2048-bit key.
     */
    public WrappedPayload rsaWrap(byte[] raw) {
        WrappedPayload payload = null;
        if(publicKey == null) {
            throw new IllegalStateException("unsupported");
        }

        try {
            payload = new WrappedPayload();
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);

            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey cipherKey = kf.generatePublic(publicKeySpec);

            byte[] aesKey = generateAesKey();
            ByteArrayOutputStream oout = new ByteArrayOutputStream();
            rsaCipher.init(Cipher.ENCRYPT_MODE, cipherKey);

            CipherOutputStream encryptOut = new CipherOutputStream(oout, rsaCipher);
            encryptOut.write(aesKey);
            // RSA output only appears at the cipher's final step, which close triggers, so
            // toByteArray must come after it.
            encryptOut.close();
            payload.encryptedKey = oout.toByteArray();
            payload.encryptedData = aesEncrypt(aesKey, raw);
        } catch(GeneralSecurityException exc) {
            log.error("wtf? ", exc);
            payload = null;
        } catch(IOException exc) {
            log.error("wtf? ", exc);
            payload = null;
        }
        return payload;
    }

    /**
     * Reverses aesEncrypt: the first 16 bytes are the IV and the rest is ciphertext. A wrong key
     * length or input under 16 bytes throws IllegalArgumentException, which the catch blocks do
     * not handle. Security and stream exceptions are logged and give null.
     */
    public byte[] aesDecrypt(byte[] keyBytes, byte[] encryptedBytes) {
        byte[] bytes = null;

        if(keyBytes.length != getKeySizeBits()/8) {
            throw new IllegalArgumentException("wrong size" + keyBytes.length);
        }

        try {
            if(encryptedBytes.length < 16) {
                throw new IllegalArgumentException("too short");
            }

            ByteArrayInputStream in = new ByteArrayInputStream(encryptedBytes);
            byte[] ivBytes = new byte[16];
            // A ByteArrayInputStream with at least 16 bytes left fills the whole array, so after
            // the length check this read returns 16.
            int totalRead = in.read(ivBytes);

            if(totalRead != 16) {
                log.error("Incomplete IV read? ", totalRead, " of ", encryptedBytes.length);
                throw new RuntimeException("IV read error");
            }

            SecretKeySpec key = toAesKeySpec(keyBytes);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            aesCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            CipherInputStream decryptIn = new CipherInputStream(in, aesCipher);

            bytes = readAll(decryptIn);
        } catch(GeneralSecurityException exc) {
            log.error("wtf? ", exc);
        } catch(IOException exc) {
            log.error("wtf? ", exc);
        }

        return bytes;
    }

    /**
     * Copies in 8 KB chunks until end of stream. Closing a ByteArrayOutputStream has no effect, so
     * toByteArray still works after the finally block.
     */
    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[8192];
        int n;
        try {
            while (-1 != (n = in.read(buffer, 0, buffer.length))) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }

        return out.toByteArray();
    }
}
