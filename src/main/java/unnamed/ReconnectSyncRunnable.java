/*
 * Applies a server HP sync after a raid reconnect, but only while the battle it was created for is
 * still the screen's current battle; otherwise it only logs.
 */
package unnamed;

class ReconnectSyncRunnable implements Runnable {
                                    final BattleScreen owner;
                                    final Battle opponent;
                                    final int hp;


                                    ReconnectSyncRunnable(BattleScreen bs, Battle o, int h) {
                                        owner = bs;
                                        opponent = o;
                                        hp = h;
                                    }

                                    @Override
                                    public void run() {
                                        // Reference comparison, so a sync arriving after the
                                        // screen has moved to another battle object is dropped and
                                        // cannot overwrite that battle's HP.
                                        if (opponent == owner.battle) {
                                            BattleScreen.log.debug("raidServerSyncReconnect HP ", hp);
                                            // The animator's counters take the synced HP and the
                                            // opponent's maximum, for example 40 of 100; the
                                            // health bar then reads its value from the animator.
                                            owner.animator.setCounters(hp, opponent.getOpponent().getMaxHp());
                                            // HP is set on the opponent before the health bar shows it.
                                            owner.npcHealth.updateHpFromStats(owner.animator);
                                        } else {
                                            BattleScreen.log.debug("raidServerSyncReconnect not this battle, HP ", hp);
                                        }
                                    }
                                }
