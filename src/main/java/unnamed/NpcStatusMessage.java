/*
 * Battle-status message holding a player's battle data, an optional npc and a status flag. The
 * battle data goes on the wire as a JSON string and the npc as its identifier, or a null
 * identifier if there is none. The flag follows, all in one versioned frame after the parent's
 * fields. The public constructor tags the message as battle status, and the protected one lets
 * subclasses pass their own type.
 */
package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;

public class NpcStatusMessage extends Message2 {
    private final short version;

    public final SwPlayerBattleData battleData;
    public final GameItem npc;
    public final boolean statusFlag;

    public NpcStatusMessage(String matchId, SwPlayerBattleData battleData, GameItem npc, boolean statusFlag) {
        super(MessageType.BATTLE_STATUS, matchId);
        version = 1;
        this.battleData = battleData.copy();
        this.npc = npc;
        this.statusFlag = statusFlag;
    }

    protected NpcStatusMessage(MessageType mt, String matchId, SwPlayerBattleData battleData, GameItem npc, boolean statusFlag) {
        super(mt, matchId);
        version = 1;
        this.battleData = battleData.copy();
        this.npc = npc;
        this.statusFlag = statusFlag;
    }

    protected NpcStatusMessage(MessageType mt, byte[] body) {
        super(mt, body);
        FrameHeader header = reader.readFrame();
        version = header.version;
        String battleDataStr = reader.readString();
        // Decoded with the same timeSource JSON mapper that writeBody uses to encode.
        this.battleData = timeSource.fromJson(battleDataStr, SwPlayerBattleData.class);

        Uid npcUid = reader.readIdentifier();
        // A null identifier decodes to no npc, matching the null that writeBody writes for a
        // missing npc.
        npc = (npcUid != null) ? GameItem.getById(npcUid) : null;

        statusFlag = reader.readBoolean();
        if(header.version >= 2) {
            // no fields beyond version 1
        }
        reader.seekToFrameEnd(header);
    }

    @Override
    protected void writeBody(ByteWriter writer) {
        super.writeBody(writer);
        FrameHeader header = writer.beginFrame(version);

        //v1
        writer.writeString(timeSource.toJson(this.battleData));
        writer.writeIdentifier(npc != null ? npc.getId() : null);
        writer.writeBoolean(statusFlag);
        writer.patchLength(header);
    }

    @Override
    public String toString() {
        return StringUtil.format("RTNpcStatus %s bD %s", super.toString(), this.battleData);
    }
}
