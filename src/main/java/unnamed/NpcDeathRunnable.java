package unnamed;

import android.view.View;

class NpcDeathRunnable implements Runnable {
                                final NpcDeathListener owner;

                                NpcDeathRunnable(NpcDeathListener nl) {
                                    owner = nl;
                                }

                                @Override
                                public void run() {
                                    // Final raid stats appear only on the last battle of a raid
                                    // quest.
                                    if (owner.owner.battle.isRaidQuest() &&
                                            owner.owner.currentBattle.isLastBattle()) {
                                        // Last battle of a raid quest: show the final raid stats.
                                        owner.owner.statsTracker.reset();
                                        // Stats are reset and the panel shown before the final
                                        // stats message is sent.
                                        owner.owner.raidPanel.setVisibility(View.VISIBLE);
                                        final DeferredMessage message = owner.owner.eventFactory.create(BattleEvent.RAID_STATS_FINAL);
                                        owner.owner.messageSender.send(message);
                                    } else {
                                        owner.owner.showFallbackResults();
                                    }
                                }
                            }
