/*
 * Receives the outcome of connecting the screen to a raid's multiplayer session. Success joins the
 * raid and records a ScoutConnect OK event with value 1. Failure logs the exception and posts
 * ConnectFailRunnable to the UI thread, which returns to the map and records the matching Fail
 * event.
 */
package unnamed;

import com.garvinex.common.json.SwServerRaid;

class RaidConnectCallback extends Listener {
                                 final BattleScreen owner;
                                 final SwServerRaid raid;

                                 RaidConnectCallback(BattleScreen screen, SwServerRaid raid) {
                                     owner = screen;
                                     this.raid = raid;
                                 }

                                 @Override
                                 public void onSuccess() {
                                     owner.joinSwRaidMp(raid);
                                     owner.trackEvent("Raid QOS", "ScoutConnect", "OK", 1);
                                 }

                                 @Override
                                 public void onFailure(Exception e) {
                                     BattleScreen.log.warn("raid MP connect failed, launchMap ", e);
                                     owner.activity.runOnUiThread(new ConnectFailRunnable(this));
                                 }
                             }
