package unnamed;

// Tells underlying state that a hint was shown, in background task.
// Used from SwHint.recordShownAsync.
class HintShownTask implements Runnable {
    final SwHint hint;
    HintShownTask(SwHint hint) { this.hint = hint; }

    @Override
    public void run() {
        // The time is stamped before the count is raised, as two separate preference writes.
        hint.markLastShown();
        hint.incrementTimesShown();
    }
}
