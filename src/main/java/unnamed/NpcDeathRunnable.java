/*
 * Decides on the UI thread what follows an NPC death: the last battle of a raid quest resets hit
 * stats and waits for the final raid stats, while any other battle starts the drop.
 */
package unnamed;

import android.view.View;

class NpcDeathRunnable implements Runnable {
                                final NpcDeathListener owner;

                                NpcDeathRunnable(NpcDeathListener nl) {
                                    owner = nl;
                                }

                                @Override
                                public void run() {
                                    // Both conditions must hold; a raid quest's earlier battles,
                                    // like every non-raid battle, go to startDrop instead.
                                    if (owner.owner.quest.isRaidQuest() &&
                                            owner.owner.battle.isLastBattle()) {
                                        // Last battle of a raid quest: show the final raid stats.
                                        HitStats.reset();
                                        // Stats are reset and the progress bar shown until the
                                        // final stats arrive.
                                        owner.owner.progressBar.setVisibility(View.VISIBLE);
                                        // The RAID_STATS_FINAL event is obtained from the screen
                                        // and handed to the raid battle's notification queue
                                        // rather than handled here.
                                        final DeferredMessage message = owner.owner.getEvent(BattleEvent.RAID_STATS_FINAL);
                                        owner.owner.raidBattle.queueNotify(message);
                                    } else {
                                        owner.owner.startDrop();
                                    }
                                }
                            }
