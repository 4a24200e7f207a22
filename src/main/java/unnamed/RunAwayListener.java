/*
 * Handles the raid-challenge choices for one RaidQuest result. Spending energy continues the
 * challenge with that energy amount, selecting an item opens the store for it, and dismissing
 * counts a decline and goes to the map.
 */
package unnamed;

import com.garvinex.swords.views.SwRaidChallengeListener;

class RunAwayListener implements SwRaidChallengeListener {
                                     final BattleScreen owner;
                                     final RaidQuest result;

                                     RunAwayListener(BattleScreen screen, RaidQuest r) {
                                         owner = screen;
                                         result = r;
                                     }

                                     @Override
                                     public void onEnergySpent(final int energyToDecline) {
                                         owner.startRaidBossChallenge5(result, energyToDecline);
                                     }

                                     @Override
                                     public void onRaidSelected(GameItem swCharacter) {
                                         owner.openStore(swCharacter);
                                     }

                                     @Override
                                     public void onDismiss() {
                                         BattleScreen.log.debug("runAway, launchMap");
                                         // The lifetime decline count is raised only here on
                                         // dismiss, before leaving, and not when energy is spent
                                         // or the store is opened.
                                         RaidQuest.incrementLifetimeNDeclined();
                                         owner.launchMap();
                                     }
                                 }
