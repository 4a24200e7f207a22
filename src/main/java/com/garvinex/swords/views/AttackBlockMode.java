/*
 * Says which actions each mode allows: ATTACK_OR_BLOCK allows both, DISABLED allows neither, and
 * the other two allow one each.
 */
package com.garvinex.swords.views;

public enum AttackBlockMode {
  DISABLED, ATTACK_OR_BLOCK, BLOCK_ONLY, ATTACK_ONLY;

  final boolean isAttackEnabled() {
    return this == ATTACK_OR_BLOCK || this == ATTACK_ONLY;
  }

  final boolean isBlockEnabled() {
    return this == ATTACK_OR_BLOCK || this == BLOCK_ONLY;
  }
}
