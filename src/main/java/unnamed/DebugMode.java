/*
 * Two states, OFF first, so OFF has ordinal 0 and ON ordinal 1.
 */
package unnamed;

/**
 * Whether the game runs with its debug behaviour (StringUtil.debugMode).
 */
public enum DebugMode {
    OFF, ON
}
