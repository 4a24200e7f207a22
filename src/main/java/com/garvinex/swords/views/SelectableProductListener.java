/*
 * Callbacks for choosing a game item and for reporting its availability, purchase state and alpha.
 */
package com.garvinex.swords.views;

import unnamed.GameItem;

public interface SelectableProductListener {
    boolean onItemChosen(GameItem item);

    boolean isAvailable();
    boolean isPurchased();

    int getSwAlpha();
}
