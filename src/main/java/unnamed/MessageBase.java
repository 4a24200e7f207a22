/*
 * Decodes received packets into typed messages and encodes outgoing ones. decode parses the
 * ChatMessage frame and rejects any sequence number found among the last 100 remembered. It then
 * records the sequence, builds the subclass for the message type from the payload, and drops that
 * object's reader with freeMemory. Subclasses hold a ByteReader over their payload only while
 * being constructed. They implement writeBody, which toBytes and encode use to produce the body
 * and the framed packet.
 */
package unnamed;

import com.google.gson.Gson;

public abstract class MessageBase extends ChatMessage {
    private static final Logger log = new Logger(MessageBase.class);
    protected final static Gson timeSource = GameJson.getGson();

    public static Message2 decode(byte[] data) throws ChainedCheckedException {
        ChatMessage message = ChatMessage.decode(data);
        if (containsRecentId(message.sequence)) {
            throw new ChainedCheckedException("Dup " + message.sequence);
        }
        // The id is recorded before the type is parsed. A packet that then fails on an unknown
        // type or a bad payload still counts as seen, so a resend with the same sequence is
        // rejected as a duplicate.
        rememberId(message.sequence);
        Message2 result;
        try {
            switch (message.type) {
                case LOG:
                    result = new LogMessage(message.payload); break;
                case COMPLAIN_OFFENSIVE_CONTENT:
                    result = new ComplainOffensiveMessage(message.payload); break;
                case ATTACK:
                    result = new AttackMessage(message.payload); break;
                case BATTLE_STATUS:
                    result = new NpcStatusMessage(MessageType.BATTLE_STATUS, message.payload); break;
                case ANNOUNCE_ROOM:
                    result = new AnnounceRoomMessage(message.payload); break;
                case REQUEST_STATUS:
                    result = new RequestStatusMessage(message.payload); break;
                default: throw new ChainedCheckedException("TODO " + message.type);
            }
        } catch (ChainedCheckedException ex) {
            // Passes ChainedCheckedException through unwrapped and wraps any other failure, so
            // callers only see ChainedCheckedException.
            throw ex;
        } catch (Exception ex) {
            throw new ChainedCheckedException("Bad message", ex);
        }
        result.freeMemory();
        return result;
    }


    private static long[] recentIds = new long[100];
    private static int recentIndex = 0;

    private static boolean containsRecentId(long id) {
        boolean res = false;
        for (int i = 0; i < recentIds.length; i++) {
            if (recentIds[i] == id) {
                res = true;
                break;
            }
        }
        return res;
    }

    // ring buffer of recently seen message ids
    private static void rememberId(long id) {
        synchronized (recentIds) {
            recentIds[recentIndex] = id;
            // Wraps at 100: once slots 0 to 99 are filled, the next id overwrites slot 0, so only
            // the latest 100 ids are checked.
            recentIndex = (recentIndex + 1) % recentIds.length;
        }
    }

    protected ByteReader reader;

    protected MessageBase(MessageType type) {
        super(type);
    }

    protected MessageBase(MessageType type, byte[] data) {
        super(type);
        this.reader = new ByteReader(data, 0);
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();
        this.reader = null;
    }

    public final byte[] toBytes() {
        // A fixed 976-byte scratch buffer; the result is copied out trimmed to the writer's final
        // offset.
        ByteWriter writer = new ByteWriter(new byte[976], 0);
        writeBody(writer);
        int bufferLength = writer.getOffset();
        return java.util.Arrays.copyOfRange(writer.getBuffer(), 0, bufferLength);
    }
    /** The signed packet of this message: its body behind the ChatMessage header. */
    public final byte[] encode() {
        byte[] body = toBytes();
        return encode(body, 0, body.length);
    }

    // writes message body
    protected abstract void writeBody(ByteWriter writer);
}
