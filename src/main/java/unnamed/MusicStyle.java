package unnamed;

/** Used only by MusicPlayer */
public enum MusicStyle {
    /**
     * NONE has no music folder.
     */
    NONE, COMBAT, MAP;
}
