/*
 * Receives the game item the user chose.
 */
package com.garvinex.swords.views;

import unnamed.GameItem;

public interface ProductChosenListener {
    public void onProductChosen(GameItem itemKey);
}
