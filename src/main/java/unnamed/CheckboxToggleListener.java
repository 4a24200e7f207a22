/*
 * Copies the sound checkbox's checked state to SoundEventBus on every click, so the box and the
 * global sound setting stay in step.
 */
package unnamed;

import android.view.View;

class CheckboxToggleListener implements View.OnClickListener {
    
    final BattleScreen owner;

    CheckboxToggleListener (BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onClick(View view) {
        SoundEventBus.setSoundEnabled(owner.soundBox.isChecked());
    }
}
