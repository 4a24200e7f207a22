/*
 * Copies the checkbox state into StringUtil.debugClip first, then sets the info panel from that
 * flag; INVISIBLE hides the panel but keeps its layout space.
 */
package unnamed;

import android.view.View;

/**
 * Debug menu: the clip box sets the global flag and shows or hides the clip info panel.
 */
class DebugClipClickListener implements View.OnClickListener {
    final BattleScreen owner;

    DebugClipClickListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.debugClip = owner.debugClip.isChecked();
        owner.debugClipInfo.setVisibility(!StringUtil.debugClip ? View.INVISIBLE : View.VISIBLE);
    }
}
