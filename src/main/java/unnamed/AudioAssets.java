/*
 * Sends clip-play reports to an Android Handler and decodes them: what carries the actor type
 * ordinal, arg1 the time in hundredths, obj the clip name.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class AudioAssets {
    private final Handler handler;

    public AudioAssets(Handler h) {
        this.handler = h;
    }

    public void send(ActorType actorType, float tWorld,  String name) {
        // Rounds time to hundredths; for example, 12.34 becomes 1234.
        Message.obtain(this.handler, actorType.ordinal(), Math.round(tWorld * 100.0f), 0,name).sendToTarget();
    }

    public static ActorType typeOf(RenderNode n) {
        // Animator maps to NPC, BattleView to Player, anything else to Room.
        return n instanceof Animator ? ActorType.NPC : n instanceof BattleView ? ActorType.Player : ActorType.Room;
    }

    public static String formatTime(Message m) {
        int hundredths =  m.arg1;
        int seconds = hundredths / 100;
        // For example, 1234 formats as " 12.34".
        return StringUtil.format(" %d.%02d", seconds, hundredths - (seconds * 100));
    }

    public static String getMessageText(Message m) {
        return (String) m.obj;
    }

    public static ActorType parseType(Message m) {
        for (ActorType type : ActorType.values()) {
            if (type.ordinal() == m.what) {
                return type;
            }
        }
        // Reached only when what matches no ActorType ordinal.
        throw new FatalException("Bad msg " + m);
    }
}
