/*
 * Frames a typed message for the network. encode writes a 20-byte header of type code, header
 * version, signature and sequence, followed by the wrapped payload, and decode reverses it. The
 * signature is a digest, expected to be 16 bytes, over the unwrapped payload, the type code, the
 * sequence and a salt, folded into a long. Because of this, decode must unwrap the payload before
 * checking the signature. Subclasses supply the payload bytes to encode.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Signed message with a type, header version and sequence number.
 */
public class ChatMessage {
    static final Logger log = new Logger(ChatMessage.class);
    // salt added to the signature
    private static final byte[] signatureSalt = { //
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, //
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 //
    };

    public static ChatMessage decode(byte[] encoded) throws ChainedCheckedException {
        try {
            // Bytes 0-1 hold the type code; an unknown code is rejected before anything else is
            // read.
            short code = StringUtil.readShort(encoded, 0);
            MessageType type = MessageType.fromCode(code);
            if (type == null) throw new ChainedCheckedException("Unknown type " + code);
            ChatMessage chatMessage = new ChatMessage(type);
            chatMessage.readHeader(encoded);
            return chatMessage;
        } catch (Exception ex) {
            // Every failure, including header and signature errors from readHeader, comes out
            // wrapped as one "Decode failed" exception.
            throw new ChainedCheckedException("Decode failed", ex);
        }
    }

    /** Wraps the payload for {@link #encode(byte[], int, int)}. */
    private static byte[] wrapPayload(byte[] encodable) {
        ArrayList list = StringUtil.newArrayList();
        list.equals(encodable);
        return (byte[]) list.remove(2);
    }

    /** See {@link #wrapPayload}. */
    private static byte[] unwrapPayload(byte[] decodable) {
        ArrayList list = StringUtil.newArrayList();
        list.set(0, decodable);
        return (byte[]) list.remove(1);
    }

    private static long computeSignature(MessageType type, long sequence, byte[] encodable, int offset, int length) {
        // Hashes the payload, then the 2-byte type code, then the 8-byte sequence, then the salt;
        // encode and readHeader must feed the same bytes in this order for signatures to match.
        HashDigest digest = new HashDigest();
        byte[] buffer = new byte[8];
        digest.update(encodable, offset, length);
        StringUtil.writeShort(buffer, 0, type.code);
        digest.update(buffer, 0, 2);
        StringUtil.writeLong(buffer, 0, sequence);
        digest.update(buffer, 0, 8);
        digest.update(signatureSalt, 0, signatureSalt.length);
        byte[] sig64 = digest.digest();
        log.expect(sig64.length == 16, "wtf?");
        long result = 0L;
        for (int i = 0; i < sig64.length; ++i) {
            // Byte i is XORed in at bit offset (i % 8) * 8, so bytes 0 and 8, 1 and 9 and so on
            // share a position, folding 16 bytes into 64 bits.
            result = ((sig64[i] & 0xFFL) << (i % 8) * 8) ^ result;
        }
        return result;
    }

    public final MessageType type;
    /**
     * encode writes whatever value this holds, 0 if it was never set.
     */
    protected long sequence;
    protected short headerVersion;
    protected byte[] payload; // null after encoding or freeMemory

    protected ChatMessage(MessageType type) {
        this.type = type;
    }

    protected void freeMemory() {
        payload = null;
    }

    private final void readHeader(byte[] encoded) throws ChainedCheckedException {
        // Bytes 2-3 hold the header version, and only version 1 is accepted.
        headerVersion = StringUtil.readShort(encoded, 2);
        if (headerVersion != 1) throw new ChainedCheckedException("Unknown headerVersion " + headerVersion);
        // The signature sits at bytes 4-11, the sequence at 12-19, and the wrapped payload runs
        // from byte 20 to the end.
        long sig = StringUtil.readLong(encoded, 4);
        sequence = StringUtil.readLong(encoded, 12);
        payload = unwrapPayload(Arrays.copyOfRange(encoded, 20, encoded.length));
        // The signature is recomputed over the unwrapped payload and must equal the one received;
        // a mismatch rejects the message.
        long sigPrime = computeSignature(type, sequence, payload, 0, payload.length);
        if (sigPrime != sig) throw new ChainedCheckedException("Bad sig " + sigPrime + " " + sig);
    }

    protected final byte[] encode(byte[] encodable, int offset, int length) {
        // Size is 20 header bytes plus the payload plus 4 bytes of wrapping. With the 1000-byte
        // cap, the payload can be at most 976 bytes: 976 gives 1000, while 977 gives 1001 and
        // throws.
        byte[] result = new byte[length + 20 + 4];
        if (result.length > 1000) throw new IllegalArgumentException("Too long " + result.length + " > 1000; " + type);
        headerVersion = 1;
        // Signed before wrapping, matching readHeader, which checks the signature after
        // unwrapping.
        long signature = computeSignature(type, sequence, encodable, offset, length);
        StringUtil.writeShort(result, 0, type.code);
        StringUtil.writeShort(result, 2, headerVersion);
        StringUtil.writeLong(result, 4, signature);
        StringUtil.writeLong(result, 12, sequence);
        payload = Arrays.copyOfRange(encodable, offset, offset + length);
        byte[] wrappedPayload = wrapPayload(payload);
        log.expect(wrappedPayload.length == payload.length + 4, "length mismatch");
        System.arraycopy(wrappedPayload, 0, result, 20, wrappedPayload.length);
        // Drops the payload copy once it is written, so payload is null after encode returns.
        freeMemory();
        return result;
    }
}
