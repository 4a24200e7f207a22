package unnamed;

/**
 * Holding a reference to a renderer along with other info
 */
class RendererHolder
{
	final BaseRenderer renderer;
	boolean needsInit;

	RendererHolder( BaseRenderer renderer )
	{
		this.renderer = renderer;
		// Starts true, so the first drawn frame applies the clear colour and surface dimensions.
		this.needsInit = true;
	}
}
