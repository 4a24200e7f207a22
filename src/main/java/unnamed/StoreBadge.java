package unnamed;

/**
 * The "new in the store" badge state; the store hides it once it has been opened.
 */
class StoreBadge {
    private static final StoreBadge instance = new StoreBadge();

    private boolean visible;

    static StoreBadge getInstance() {
        return instance;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }
}
