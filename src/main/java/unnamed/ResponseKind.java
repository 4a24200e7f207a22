/*
 * Outcomes a report reply can have: accepted, log requested, or error.
 */
package unnamed;

enum ResponseKind
{
	OK, LOG, ERROR
}
