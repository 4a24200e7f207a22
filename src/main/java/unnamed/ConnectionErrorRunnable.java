package unnamed;

import com.garvinex.swords.R;
import com.garvinex.swords.views.DialogUtil;

class ConnectionErrorRunnable implements Runnable {
    final BattleScreen owner;

    ConnectionErrorRunnable(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void run() {
        // Shown at most once per pendingB, with only the go-to-map button.
        DialogUtil.showDialogOnce(owner.activity, owner.pendingB,
                owner.hintOwner, R.string.multiplayer_error_connection, null,
                R.string.go_to_map, 0, new ConnectionErrorDialogListener(this));
    }
}
