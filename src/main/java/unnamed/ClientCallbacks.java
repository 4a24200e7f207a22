/*
 * Final class that implements ResultCallbacks without declaring any members of its own.
 */
package unnamed;

public final class ClientCallbacks implements ResultCallbacks {
}
