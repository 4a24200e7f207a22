package unnamed;

/**
 * Side of a Glance; CENTER means zero sway.
 */
enum GlanceDirection {
	LEFT, RIGHT, CENTER
}
