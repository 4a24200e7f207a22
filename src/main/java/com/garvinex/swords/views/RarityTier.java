package com.garvinex.swords.views;

/**
 * Possible item rarities.
 */
public enum RarityTier {
  /**
   * Declaration order fixes ordinal() and values() order.
   */
  GOLD, PURPLE, BLUE, RED
}
