/*
 * Handles completion of an NPC-death future. Only the future the screen currently holds is acted
 * on, through NpcDeathRunnable on the UI thread; a stale one is logged and ignored.
 */
package unnamed;

class NpcDeathListener implements NpcDeadListener {

  final BattleScreen owner;

  NpcDeathListener(BattleScreen bs) {
    owner = bs;
  }

  @Override
  public void onComplete(LevelState future) {
    if (future == owner.npcDeathState)
      owner.activity.runOnUiThread(new NpcDeathRunnable(this));
    else
      BattleScreen.log.warn("Ignoring late npcIsDeadFuture ", owner.npcDeathState);
  }

  @Override
  public void onFailure(LevelState future, ServiceException error) {
    if (future == owner.npcDeathState) {
    }
  }
}
