/*
 * Receives either the results or the error of an asynchronous server call.
 */
package unnamed;

import java.util.Collection;

public interface ResultCallback<T> {

    void onSuccess( Collection<T> results );

    void onError( ServiceException error );
}
