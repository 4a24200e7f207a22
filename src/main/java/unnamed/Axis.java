package unnamed;

/**
 * Axes in ascending numeric order (i.e. "X" is axes[0]). 
 */
public enum Axis {X, Y, Z;}
