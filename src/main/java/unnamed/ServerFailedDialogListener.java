package unnamed;

import com.garvinex.swords.views.ConfirmCallbacks;

class ServerFailedDialogListener implements ConfirmCallbacks {
                                            final ServerFailedRunnable owner;

                                            ServerFailedDialogListener(ServerFailedRunnable sf) {
                                                owner = sf;
                                            }

                                            /**
                                             * Go-to-map button.
                                             */
                                            @Override
                                            public void onConfirm() {
                                                owner.owner.goToMap();
                                            }

                                            /**
                                             * Try again: the connection is reset before the battle
                                             * so the new battle does not reuse the failed one.
                                             */
                                            @Override
                                            public void cancel() {
                                                owner.owner.resetConnection();
                                                owner.owner.resetBattle();
                                            }
                                        }
