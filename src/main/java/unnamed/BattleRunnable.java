package unnamed;

class BattleRunnable implements Runnable {
    final CombatOverlay screen;

    BattleRunnable(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Runs whatever action is pending on the screen.
        screen.runPendingAction();
    }
}
