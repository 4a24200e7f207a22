package unnamed;

class BattleRunnable implements Runnable {
    final BattleScreen screen;

    BattleRunnable(BattleScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // The once-per-second UI update of the raid countdown.
        screen.updateRaidTimer();
    }
}
