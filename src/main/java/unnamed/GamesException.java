/*
 * Checked exception built from a message, with or without an underlying cause.
 */
package unnamed;

public class GamesException extends Exception {
	public GamesException(String message) {
		super(message);
	}
	public GamesException(String message, Throwable cause) {
		super(message, cause);
	}
}
