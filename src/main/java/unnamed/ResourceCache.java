/*
 * Caches RenderNodes by the string form of a ResourceSource. A lookup checks this cache and then
 * each parent in turn. On a miss the node is loaded through ResourceLoader, blocking or
 * non-blocking, and stored only at this level, never in a parent.
 */
package unnamed;

import java.util.HashMap;

public class ResourceCache
{
private static Logger log = new Logger( ResourceCache.class);

private final HashMap<String,RenderNode> cache = new HashMap<String,RenderNode>();
private final ResourceCache parent;

public ResourceCache()
{
	parent = null;
}

public ResourceCache( ResourceCache parent)
{	
	this.parent = parent;
}

private synchronized RenderNode getCached( String key)
{
	RenderNode r = cache.get( key);
	// The parent's own synchronized lookup runs while this cache's lock is held, walking up the
	// chain until a hit or a root.
	if( r == null && parent != null)
	{
		r = parent.getCached( key);
	}
	return r;
}
  
private synchronized void putCached( String key, RenderNode r)
{
	cache.put( key, r);
}

public RenderNode getOrCreate( ResourceSource tk)
{
	String  key = tk.toString();
	RenderNode r   = getCached( key);     	
	if( r == null)
	{
		r = ResourceLoader.loadBlocking2( tk);
		putCached( key, r);
	}
	return r;
}

public RenderNode getOrCreateDefault( ResourceSource tk)
{
	String  key = tk.toString();
	RenderNode r = getCached( key);     	
	if( r == null)
	{            		
		// Whatever loadNonBlocking2 returns at once is cached under the key, so later lookups for
		// it reuse that same node.
		r = ResourceLoader.loadNonBlocking2( tk);
		putCached( key, r);
	}       	
	return r;
}
	
}
