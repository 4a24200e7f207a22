/*
 * Handles the server-failure dialog's two buttons: accept goes to the map, while cancel frees
 * memory and resets the screen before restarting the quest.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

class ServerFailedDialogListener implements DialogCallback {
                                            final ServerFailedRunnable owner;

                                            ServerFailedDialogListener(ServerFailedRunnable sf) {
                                                owner = sf;
                                            }

                                            @Override
                                            public void accept() {
                                                owner.owner.launchMap();
                                            }

                                            @Override
                                            public void cancel() {
                                                // The reset runs first, so restartQuest is called on
                                                // a screen that has already been reset.
                                                owner.owner.freeMemoryAndReset();
                                                owner.owner.restartQuest();
                                            }
                                        }
