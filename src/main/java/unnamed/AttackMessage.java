/*
 * Carries one successful hit in a battle: the damage dealt, three attack flags and the attack
 * type, on top of the battle-status fields the parent class handles. One constructor builds it
 * from a hit action and the other decodes it from bytes. writeBody emits the parent's fields first
 * and then its own versioned frame, in the same order the byte constructor reads them.
 */
package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;

public class AttackMessage extends NpcStatusMessage {
    private static final Logger log = new Logger(AttackMessage.class);

    private final short version;

    public final int damage;

    public final boolean wasPoweredUp;
    public final boolean wasPowerAttack;
    public final boolean wasSpecialAttack;

    public final AttackType attackType;

    protected AttackMessage(AttackAction attackAction, String matchId, SwPlayerBattleData battleData) {
        // The action's blocked flag becomes the parent's status flag, and no npc is passed for an
        // attack.
        super(MessageType.ATTACK, matchId, battleData, null, attackAction.blocked);
        log.checkTrue(attackAction.hit, "attack message should only be used for hit");
        // Messages built locally are always written as frame version 1.
        version = 1;
        this.damage = attackAction.damage;
        this.wasPoweredUp = attackAction.powerUp;
        this.wasPowerAttack = attackAction.powerAttack;
        this.wasSpecialAttack = attackAction.specialHit;
        this.attackType = attackAction.attacker;
    }

    protected AttackMessage(byte[] body) {
        super(MessageType.ATTACK, body);
        FrameHeader header = reader.readFrame();
        version = header.version;
        //v1
        damage = reader.readInt();
        wasPoweredUp = reader.readBoolean();
        wasPowerAttack = reader.readBoolean();
        wasSpecialAttack = reader.readBoolean();
        // The attack type travels as an identifier and is mapped back to its type through
        // AttackType.getAttack.
        attackType = AttackType.getAttack(reader.readIdentifier());

        if(header.version >= 2) {
            // no fields beyond version 1
        }
        // Jumps past any extra bytes a newer version added, leaving the reader at the end of this
        // frame.
        reader.seekToFrameEnd(header);
    }

    @Override
    protected void writeBody(ByteWriter writer) {
        super.writeBody(writer);
        FrameHeader header = writer.beginFrame(version);

        //v1
        writer.writeInt(damage);
        writer.writeBoolean(wasPoweredUp);
        writer.writeBoolean(wasPowerAttack);
        writer.writeBoolean(wasSpecialAttack);
        // Field order here must match the byte constructor exactly, or decoding misreads every
        // field that follows.
        writer.writeIdentifier(attackType.getId());

        writer.patchLength(header);
    }

    @Override
    public String toString() {
        return StringUtil.format("RTAttack %s damage: %s bD: %s wasPoweredUp: %s wasPowerAttack: %s wasSpecialAttack: %s attackType: %s", super.toString(),
                this.damage, this.battleData, this.wasPoweredUp, this.wasPowerAttack, this.wasSpecialAttack, this.attackType.getId().toBase64());
    }
}
