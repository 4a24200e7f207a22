/*
 * Implements Listener with no members of its own.
 */
package unnamed;

class EmptyListener implements Listener {
}
