/*
 * Shows a raid result: it clears the screen's pending state and refreshes the UI first, and only
 * then launches the result screen for the given RaidQuest.
 */
package unnamed;

class ResultRunnable implements Runnable {
                              final BattleScreen owner;
                              final RaidQuest result;

                              ResultRunnable(BattleScreen screen, RaidQuest r) {
                                  owner = screen;
                                  result = r;
                              }

                              @Override
                              public void run() {
                                  owner.clearPending();
                                  owner.refreshUi();
                                  owner.launchRaidResult(result);
                              }
                          }
