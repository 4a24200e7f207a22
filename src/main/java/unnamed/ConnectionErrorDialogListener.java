/*
 * Handles the connection-error dialog: accepting launches the map through the runnable's
 * BattleScreen, and cancel does nothing.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

class ConnectionErrorDialogListener implements DialogCallback {
    final ConnectionErrorRunnable owner;

    ConnectionErrorDialogListener(ConnectionErrorRunnable ce) {
        owner = ce;
    }

    @Override
    public void accept() {
        owner.owner.launchMap();
    }

    @Override
    public void cancel() {
    }
}
