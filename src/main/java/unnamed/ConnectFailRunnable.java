/*
 * Posted to the UI thread by RaidConnectCallback after a failed raid connect; it sends the player
 * back to the map and then records a ScoutConnect Fail event with value 0.
 */
package unnamed;

class ConnectFailRunnable implements Runnable {
                                  final RaidConnectCallback owner;

                                  ConnectFailRunnable(RaidConnectCallback rm) {
                                      owner = rm;
                                  }

                                  public void run() {
                                      owner.owner.goToMap();
                                      owner.owner.trackEvent("Raid QOS", "ScoutConnect", "Fail", 0);
                                  }

                              }
