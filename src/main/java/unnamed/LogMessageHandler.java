/*
 * Receives audio log messages as an Android Handler and writes each one into one of three text
 * views on the listener's overlay. The view is picked by the message's parsed type, and the text
 * is prefixed with a label and the formatted time.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class LogMessageHandler extends Handler {
    final LogCheckListener parent;

    LogMessageHandler(LogCheckListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message message) {
        String text = AudioAssets.getMessageText(message);
        String effect = AudioAssets.formatTime(message);
        // Each message replaces that view's earlier text rather than adding to it. Types other
        // than NPC, Player and Room change no view.
        switch (AudioAssets.parseType(message)) {
            case NPC:
                parent.screen.npcLogText.setText("NPC " + effect + text);
                break;
            case Player:
                parent.screen.playerLogText.setText("Player " + effect + text);
                break;
            case Room:
                parent.screen.roomLogText.setText("Room " + effect + text);
                break;
        }
    }
}
