/*
 * On click, asks the battle screen for a screen grab tagged SAVE_PHOTO.
 */
package unnamed;

import android.view.View;

class SavePhotoClickListener implements View.OnClickListener {
    final BattleScreen owner;

    SavePhotoClickListener(BattleScreen screen) {
        this.owner = screen;
    }

    @Override public void onClick(View view) {
        owner.requestScreenGrab(ShareAction.SAVE_PHOTO);
    }
}
