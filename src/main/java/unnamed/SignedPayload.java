/*
 * Packs a data string, an optional nonce and a mac into the text form "data|nonce|mac|crc". The
 * nonce and mac are URL-safe unpadded Base64, and the crc is the CRC32 of the three fields joined
 * without separators, written as hex. encode builds this text. The constructor splits it, decodes
 * the fields and recomputes the CRC, turning any failure into an IllegalArgumentException. isValid
 * reports whether that constructor succeeds.
 */
package unnamed;

import android.util.Base64;

public class SignedPayload {
    public final String data;
    public final byte[] nonce;
    public final byte[] mac;
    public final long signature;

    public static boolean isValid(String dataZNonceZMacZcrc32) {
        try {
            new SignedPayload(dataZNonceZMacZcrc32);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A null nonce is written as an empty field. mac must be non-null, because it is always
     * encoded.
     */
    public static String encode(String data, byte[] nonce, byte[] mac)
    {
        // nonce is Base64 @ NO_PADDING, else null is ""
        // mac is Base64 @ NO_PADDING
        String zNonce = "";
        if (nonce != null)
            zNonce = Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String zMac = Base64.encodeToString(mac, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String data_zNonce_zMac = data+zNonce+zMac;
        long sig = StringUtil.crc32(StringUtil.toUtf8Bytes(data_zNonce_zMac));
        return data + "|" +zNonce + "|" + zMac + "|" +StringUtil.formatHex16(sig);
    }

    public SignedPayload(String dataZNonceZMacZcrc32) {
        try {
            // A '|' inside the data adds extra fields, so the count check rejects that text.
            String[] fields = dataZNonceZMacZcrc32.split("\\|");
            if (fields.length != 4)
                throw new IllegalArgumentException("Got " +fields.length+ " fields");
            data = fields[0];
            nonce = Base64.decode(fields[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            mac = Base64.decode(fields[2], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // The CRC is recomputed over the fields exactly as they appear in the text, matching
            // how encode computed it before writing the separators.
            String data_zNonce_zMac = fields[0] +fields[1] +fields[2];
            signature = StringUtil.parseHex16Long(fields[3]);
            long sig = StringUtil.crc32(StringUtil.toUtf8Bytes(data_zNonce_zMac));
            if (signature != sig)
                throw new IllegalArgumentException("Sig " +fields[3]+ " != " +StringUtil.formatHex16(sig));
        }
        catch (Exception e) {
            // Errors from splitting, decoding, hex parsing or a CRC mismatch all end up here, so
            // callers only need to catch IllegalArgumentException.
            throw new IllegalArgumentException("Could not parse", e);
        }
    }
}
