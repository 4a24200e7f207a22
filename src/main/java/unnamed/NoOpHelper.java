/*
 * Provides a static method with an empty body; calling it does nothing.
 */
package unnamed;

/**
 * Holds an empty method.
 */
public class NoOpHelper
{
	@SuppressWarnings({"UnusedDeclaration", "unused", "WeakerAccess"})
	private final static Logger log = new Logger(NoOpHelper.class);

	public static void doNothing()
	{
	}
}
