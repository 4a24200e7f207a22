/*
 * Starts the raid battle once the opponent is ready: it hides the progress bar and calls
 * startBattle with the given HP and the opponent's maximum HP.
 */
package unnamed;

import android.view.View;

class OpponentReadyRunnable implements Runnable {
                                    final BattleScreen owner;
                                    final int hp;
                                    final Battle opponent;

                                    OpponentReadyRunnable(BattleScreen bs, int h, Battle o) {
                                        owner = bs;
                                        hp = h;
                                        opponent = o;
                                    }

                                    @Override
                                    public void run() {
                                        BattleScreen.log.debug("raidOpponentReady HP ", hp, " max ", opponent.getOpponent().getMaxHp());
                                        owner.progressBar.setVisibility(View.INVISIBLE);
                                        // Current HP comes from the constructor argument, not from
                                        // the opponent, so it can differ from the maximum read
                                        // alongside it.
                                        owner.startBattle(opponent, hp, opponent.getOpponent().getMaxHp());
                                    }
                                }
