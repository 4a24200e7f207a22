/*
 * Copies the debug checkbox's state into StringUtil.setNoAutoLowMemory on each click.
 */
package unnamed;

import android.view.View;

/**
 * Debug menu: the no-texture-shrink box stops the automatic memory reduction that shrinks
 * textures.
 */
class NoTextureShrinkClickListener implements View.OnClickListener {
    final BattleScreen owner;

    NoTextureShrinkClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        // Reads isChecked at click time, after the box has toggled, so the setting matches what
        // the box shows.
        StringUtil.setNoAutoLowMemory(owner.noTextureShrink.isChecked());
    }
}
