/*
 * Holds a class name and message that Logger posts to the main handler.
 */
package unnamed;

public class ErrorNotice
{
  public ErrorNotice(String className, String message)
  {
    this.className = className;
    this.message = message;
  }

  public final String className;

  public final String message;
}
