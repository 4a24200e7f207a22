/*
 * Routes the game-over dialog's buttons back to the BattleScreen that created it. OK finishes the
 * game, share closes dialogs and navigates to a share path, leave hands off to the screen's leave
 * handling, get-help returns to the map, and try-again resets the battle in place. onNoAction does
 * nothing.
 */
package unnamed;

import com.garvinex.swords.views.GameOverCallbacks;

class BattleDialogListener implements GameOverCallbacks {
                                          final BattleScreen owner;

                                          BattleDialogListener(BattleScreen screen) {
                                              owner = screen;
                                          }

                                          @Override
                                          public void onGameOverOk() {
                                              BattleScreen.log.debug("gameOverOK");
                                              owner.finishGame();
                                          }

                                          @Override
                                          public void onShare() {
                                              owner.closeDialogs();
                                              // The target is the battle's own path with
                                              // /share/victory appended, so the share screen is
                                              // tied to this battle; dialogs are closed first so
                                              // none stays over it.
                                              owner.navigate(owner.battle.getPath() + "/share/victory");
                                          }

                                          @Override
                                          public void onLeave() {
                                              owner.onLeaveBattle();
                                          }

                                          @Override
                                          public void onGetHelp() {
                                              // TODO GetHelp
                                              BattleScreen.log.trace("dialogGetHelp TODO");
                                              owner.goToMap();
                                          }

                                          @Override
                                          public void onTryAgain() {
                                              BattleScreen.log.debug("dialogTryAgain nPauses.pre-reset ", owner.pauseState.getPauseCount());
                                              // Resets first and then hides the try-again dialog;
                                              // the pause count is logged on both sides of this
                                              // pair, so a count changed by the reset shows in the
                                              // debug log.
                                              owner.resetBattle();
                                              owner.tryAgainDialog.hide();
                                              BattleScreen.log.debug("dialogTryAgain nPauses go ", owner.pauseState.getPauseCount());
                                              // Only raid quests record the Return lifecycle
                                              // event, with a count of 1; every other battle
                                              // retries without tracking.
                                              if (owner.battle.isRaidQuest())
                                                  owner.battle.getRaid().trackEventLifecycle("Return", 1);
                                          }

                                          @Override
                                          public void onNoAction() {
                                          }
                                      }
