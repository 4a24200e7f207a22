/*
 * Shows SwHint.blockBasicClickHint through the battle screen's hint view, under its hintOwner, on
 * every click.
 */
package unnamed;

import android.view.View;

/**
 * Explains blocking when the block icon is tapped.
 */
class BlockIconClickListener implements View.OnClickListener {
    final BattleScreen owner;

    BlockIconClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        owner.hintView.showHint(owner.hintOwner, SwHint.blockBasicClickHint);
    }
}
