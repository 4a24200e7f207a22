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
                                        // Reference comparison drops syncs for a battle that is no
                                        // longer current, such as after a quick restart.
                                        if (opponent == owner.currentBattle) {
                                            BattleScreen.log.debug("raidServerSyncReconnect HP ", hp);
                                            owner.raidSync.updateHp(hp, opponent.getOpponent().getMaxHp());
                                            // HP is updated in the sync object before it is sent.
                                            owner.syncService.send(owner.raidSync);
                                        } else {
                                            BattleScreen.log.debug("raidServerSyncReconnect not this battle, HP ", hp);
                                        }
                                    }
                                }
