/*
 * Shows the dialog for a rejected or lost raid server join, choosing its message from the
 * JoinRejectReason and sending an analytics screen for each of the three handled reasons. Any
 * other reason keeps the generic connection-error message and is only traced. The dialog offers a
 * go-to-map button and, except for duplicate users, a try-again button, and
 * ServerFailedDialogListener handles its buttons.
 */
package unnamed;

import com.garvinex.swords.R;
import com.garvinex.swords.views.DialogUtil;

class ServerFailedRunnable implements Runnable {
                                  final BattleScreen owner;
                                  final JoinRejectReason reason;

                                  ServerFailedRunnable(BattleScreen bs, JoinRejectReason r) {
                                      owner = bs;
                                      reason = r;
                                  }

                                  @Override
                                  public void run() {
                                      // Defaults to the generic connection error, which
                                      // UNSPECIFIED and any unlisted reason keep.
                                      int messageRes = R.string.multiplayer_error_connection;
                                      switch (reason) {
                                          case UNSPECIFIED:
                                              Analytics.sendScreen("/raid/warn/lostConnection");
                                              break;
                                          // Each handled reason sends its own analytics path, and
                                          // the two besides UNSPECIFIED also swap in their own
                                          // message; TOO_MANY_PLAYERS, for example, sends
                                          // /raid/warn/tooManyPlayers.
                                          case TOO_MANY_PLAYERS:
                                              messageRes = R.string.multiplayer_error_too_many_players;
                                              Analytics.sendScreen("/raid/warn/tooManyPlayers");
                                              break;
                                          case DUP_USER:
                                              messageRes = R.string.multiplayer_error_dup_user;
                                              Analytics.sendScreen("/raid/warn/dupUser");
                                              break;
                                          default:
                                              BattleScreen.log.trace("TODO ", reason);
                                      }


                                      // Shown at most once per pendingA; DUP_USER gets no
                                      // try-again button since 0 omits it.
                                      if (!DialogUtil.showDialogOnce(owner.activity, owner.pendingA,
                                              owner.hintOwner, messageRes, null, R.string.go_to_map,
                                              (reason == JoinRejectReason.DUP_USER) ? 0 : R.string.try_again,
                                              new ServerFailedDialogListener(this))) {
                                          // A false return is only logged; nothing else is shown
                                          // in the dialog's place.
                                          BattleScreen.log.info("raidServerFailed dialog failed to display)");
                                      }
                                  }
                              }
