/*
 * Copies the matrix the carousel uses to draw each slot into that item's ItemState, so the scene
 * can later redraw and snapshot items where the carousel placed them.
 */
package unnamed;

import java.util.HashMap;

class ItemDragListener implements ModelDrawer {

    final WeaponMergeScene owner;

    ItemDragListener(WeaponMergeScene owner) {
        this.owner = owner;
    }

    @Override
    public void drawModel(NamedModel item, RenderNode model, SwMatrix matrix) {
        HashMap<GameItem, ItemState> states = owner.itemStates;
        // finish sets itemStates to null, so slot draws after the scene ends are ignored.
        if (states == null) {
            return;
        }
        ItemState bindings = states.get(item);
        if (bindings != null) {
            bindings.transform.set(matrix);
        }
    }

}
