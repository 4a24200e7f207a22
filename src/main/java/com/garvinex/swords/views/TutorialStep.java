/*
 * Tutorial steps in order, each holding a string resource, an int target and an icon id. The order
 * of declaration matters, because next() moves to the following constant. The steps from each
 * START to its FINISH therefore run in sequence.
 */
package com.garvinex.swords.views;

import com.garvinex.swords.R;

enum TutorialStep {
  GONE(0, -1, 0),
  START_BASIC(R.string.tutorial_start, -1, R.id.gestureIconsBasic),
  ATTACK_1(R.string.tutorial_attack_1, 0, 0),
  ATTACK_2(R.string.tutorial_attack_2, 1, 0),
  ATTACK_3(R.string.tutorial_attack_3, 2, 0),
  VARY_ATTACK(R.string.tutorial_vary_attacks, -1, 0),
  NPC_HP(R.string.tutorial_npc_hp, -1, R.id.healthNpc),
  PLAYER_HP(R.string.tutorial_player_hp, -1, R.id.healthPlayer),
  FINISH_BASIC(R.string.tutorial_finish, -1, 0),
  START_SPECIAL(R.string.tutorial_start_special, -1, R.id.gestureIconsSpecial),
  FINISH_SPECIAL(R.string.tutorial_attack_special, 100, 0),
  START_RAID(R.string.tutorial_raid_collaborative, -1, 0),
  RAID_DEATH(R.string.tutorial_raid_death, -1, 0),
  RAID_PRESENT_TO_WIN(R.string.tutorial_raid_present_to_win, -1, 0),
  FINISH_RAID(R.string.tutorial_raid_time_limit, -1, R.id.raidEscapeTime);

  TutorialStep(int textRes, int target, int iconRes) {
    this.textRes = textRes;
    this.target = target;
    this.iconRes = iconRes;
  }

  final TutorialStep next() {
    // A finishing step returns GONE instead of the next constant. So FINISH_BASIC never runs on
    // into START_SPECIAL, while ATTACK_1.next() gives ATTACK_2.
    return isLast() ? GONE : values()[1 + this.ordinal()];
  }

  final boolean isLast() {
    // FINISH_RAID is the last constant, so listing it here also keeps next() from indexing past
    // the end of values().
    return this == FINISH_BASIC || this == FINISH_SPECIAL || this == FINISH_RAID;
  }

  final int textRes;
  final int iconRes;
  final int target;
}
