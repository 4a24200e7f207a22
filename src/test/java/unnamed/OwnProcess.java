package unnamed;

/**
 * Marks a test class that runs the game from its start. The game keeps its tables and its
 * once-a-process steps in statics, so Maven runs each such class in a process of its own, as the
 * game runs (pom.xml, surefire's game-runs execution).
 */
public interface OwnProcess {
}
