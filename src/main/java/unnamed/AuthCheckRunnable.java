/*
 * Background task that makes an AuthProvider fetch its authorization, counting itself as an
 * auto-resolver for the whole fetch when asked to.
 */
package unnamed;

class AuthCheckRunnable implements Runnable {
  final AuthProvider provider;
  final boolean autoResolve;
  final long startTime;

  AuthCheckRunnable(AuthProvider provider, boolean autoResolve, long startTime) {
    this.provider = provider;
    this.autoResolve = autoResolve;
    this.startTime = startTime;
  }

  @Override
  public void run() {
    try {
      try {
        provider.incrementAutoResolve(autoResolve);
        provider.getAuthorization(); // make sure auth was fetched

      } finally {
        provider.decrementAutoResolve(autoResolve);
      }

    } catch (ServiceException e) {
      // Fetch failures are only logged here, since checkAuthorized has already returned false to
      // its caller.
      AuthProvider.log.warn("cAA got ", e, " sAR ", autoResolve);
    }

  }
}
