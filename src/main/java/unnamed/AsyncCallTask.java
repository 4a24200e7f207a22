/*
 * Runs one server call on its own thread, checks that the number of results lies within a given
 * range, and reports the outcome to an optional callback. It raises the auth provider's
 * auto-resolve count before the call and lowers it again in a finally block, together with the
 * owner's active-call counter, so both counters stay balanced even when the call throws.
 */
package unnamed;

import java.util.Collection;

class AsyncCallTask<T> implements Runnable {

    final ServerCall<T> owner;
    final int callId;
    final boolean retainAuth;
    final ApiMethod request;
    final Collection<T> params;
    final int minSize, maxSize;
    final ResultCallback<T> callback;

    AsyncCallTask(ServerCall<T> owner, int callId, boolean retainAuth, ApiMethod request, Collection<T> params, int minSize, int maxSize, ResultCallback<T> callback) {
        this.owner = owner;
        this.callId = callId;
        this.retainAuth = retainAuth;
        this.request = request;
        this.params = params;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.callback = callback;
    }

    @Override
    public void run() {
        ServiceException excCause = null;

        try {
            ServerCall.log.d( "executeAsync ", callId, " start ", owner.getApiName() );

            owner.getAuthProvider().incrementAutoResolve( retainAuth );

            try {
                Collection<T> results = owner.execute( request, params );
                // Both bounds are inclusive: with minSize 1 and maxSize 1, an empty or a
                // two-element result becomes a CLIENT_CANNOT_PARSE error, which the catch just
                // below passes on to onError.
                if ( ( results.size() < minSize ) || ( results.size() > maxSize ) ) {
                    throw new ServiceException( ErrorCause.CLIENT_CANNOT_PARSE, "results " + results + " size not " + minSize + "-" + maxSize );
                } else {
                    ServerCall.log.d( "executeAsync ", callId, " success ", owner.getApiName() );
                    if( callback != null ) {
                        callback.onSuccess( results );
                    }
                }
            } catch ( ServiceException e ) {
                excCause = e;
            }
        } catch ( Exception e ) {
            ServerCall.log.h( "executeAsync ", callId, " ", owner.getApiName(), " got ", e );
            excCause = new ServiceException( ErrorCause.CLIENT_INTERNAL_ERROR, "cma got " + e.getMessage(), e );
        } finally {
            // Releases the slot that executeAsync took with getAndIncrement; onError runs only
            // after this, so a callback that starts a new call from onError is not rejected as
            // busy.
            owner.activeCalls.decrementAndGet();

            owner.getAuthProvider().decrementAutoResolve( retainAuth );

            if ( ( excCause != null ) && ( callback != null ) ) {
                callback.onError( excCause );
            }
        }
    }
}
