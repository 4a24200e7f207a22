package unnamed;

import android.view.View;

/**
 * Saves a photo through the owner's share handling.
 */
class SavePhotoClickListener implements View.OnClickListener {
    final CombatOverlay owner;

    SavePhotoClickListener(CombatOverlay combatOverlay) {
        this.owner = combatOverlay;
    }

    @Override public void onClick(View view) {
        owner.share(ShareAction.SAVE_PHOTO);
    }
}
