package unnamed;

/**
 * Read by TextureBinding.loadBitmap. The AUTO_SHRINK policies ignore the global shrink factor.
 */
public enum ShrinkPolicy {
	// Bitmap load behavior when limited memory is available.
	
	// Apply the global shrink factor.
	GLOBAL_SHRINK,
	
	// Start at full size and shrink further on out-of-memory.
	AUTO_SHRINK_FULL_INDEPENDENT,

	// Shrink by /2 at least.
    AUTO_SHRINK_HALF_INDEPENDENT,

    // Shrink by /4 at least.
    AUTO_SHRINK_QUARTER_INDEPENDENT,

    // Never shrink bitmap to save memory.
	NEVER_SHRINK,
}
