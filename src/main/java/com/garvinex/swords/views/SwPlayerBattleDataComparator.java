/*
 * Orders raid player entries by handing their battleData fields to RaidBattle.DAMAGE_ORDER;
 * compare does nothing but forward to compareBattleData.
 */
package com.garvinex.swords.views;

import java.util.Comparator;

import unnamed.RaidBattle;

/** Orders raid player entries by their battle data */
final class SwPlayerBattleDataComparator implements Comparator<SwRaidPlayerEntry> {

	@Override
	public int compare(SwRaidPlayerEntry eo1, SwRaidPlayerEntry eo2) {
		return compareBattleData(eo1, eo2);
	}

	public int compareBattleData(SwRaidPlayerEntry eo1, SwRaidPlayerEntry eo2) {
		return RaidBattle.DAMAGE_ORDER.compare(eo1.battleData, eo2.battleData);
	}
	
}
