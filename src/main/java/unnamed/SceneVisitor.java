package unnamed;

/**
 * Interface for walking the tree
 */
public interface SceneVisitor {
	/**
	 * Receives the current render state along with each visited child.
	 */
	void visit(GameClock clock, SizedNode child);
}
