package unnamed;

class NpcDeathListener implements NpcDeathFutureCallback {

  final BattleScreen owner;

  NpcDeathListener(BattleScreen bs) {
    owner = bs;
  }

  @Override
  public void onResult(LevelState future) {
    // Only the current future is acted on; results from replaced futures are ignored.
    if (future == owner.npcIsDeadFuture)
      owner.activity.runOnUiThread(new NpcDeathRunnable(this));
    else
      BattleScreen.log.warn("Ignoring late npcIsDeadFuture ", owner.npcIsDeadFuture);
  }

  @Override
  public void onError(LevelState future, ServiceException error) {
    // Errors are currently not handled.
    if (future == owner.npcIsDeadFuture) {
    }
  }
}
