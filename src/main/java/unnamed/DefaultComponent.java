/*
 * Adds no members to EmptyListener and inherits its behavior unchanged.
 */
package unnamed;

class DefaultComponent extends EmptyListener {
}
