package unnamed;

import com.garvinex.swords.views.ConfirmCallbacks;

class ConnectionErrorDialogListener implements ConfirmCallbacks {
    final ConnectionErrorRunnable owner;

    ConnectionErrorDialogListener(ConnectionErrorRunnable ce) {
        owner = ce;
    }

    @Override
    public void onConfirm() {
        // Only action offered is returning to the map.
        owner.owner.goToMap();
    }

    @Override
    public void cancel() {
    }
}
