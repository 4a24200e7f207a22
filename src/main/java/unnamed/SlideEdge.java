/*
 * Holds four plain constants with no fields or behavior of their own.
 */
package unnamed;

/**
 * The screen edge a view slides in from or out to (HostActivity.slideView).
 */
public enum SlideEdge {
    LEFT, RIGHT, TOP, BOTTOM
}
