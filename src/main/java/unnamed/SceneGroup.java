/*
 * Scene graph node that keeps an ordered list of child RenderNodes and passes lookup, bounds,
 * loading, drawing, unbinding and shape collection to each child in insertion order. An optional
 * clip matrix is pushed before the children are drawn and popped afterwards. A
 * ConcurrentModificationException raised while visiting children in draw, unbind or addItems is
 * logged, and that pass stops early.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class SceneGroup extends RenderNode
{
private static Logger log = new Logger( SceneGroup.class);  

private ArrayList<RenderNode> children = new ArrayList<RenderNode>();
private SwMatrix clipRegion;

public SceneGroup( String name)
{
	super();	
	this.name = name;
}

@Override
public RenderNode findByName( String name)
{
	// Depth-first search: this node's own match wins, then children in insertion order; the first
	// hit is returned, or null if nothing matches.
	RenderNode reply = super.findByName( name);
	if( reply == null)
    {
		int nChildren = children.size();
		for( int ichild=0; ichild<nChildren; ichild++)
	    {
			reply = children.get( ichild).findByName( name);
			if( reply != null)
	        {
				break;	
			}
		}    	
	}
	return reply;
}

public void addChild( RenderNode r)
{
	children.add( r);
}

public void setClipRegion( SwMatrix clipMatrix)
{
	this.clipRegion = clipMatrix;
}

@Override
public void accumulateBounds(Bounds bounds) 
{
	// The reset happens once at the top. mergeBoundsInto below skips it, so nested groups add into
	// the same Bounds object instead of clearing it.
	bounds.reset();
	
	int nChildren = children.size();
	for( int ichild=0; ichild<nChildren; ichild++) 
	{
		RenderNode ch = children.get( ichild);
		ch.mergeBoundsInto( bounds);
	}
}

@Override
protected void mergeBoundsInto(Bounds bounds) 
{
	int nChildren = children.size();
	for( int ichild=0; ichild<nChildren; ichild++) 
	{
		RenderNode ch = children.get( ichild);
		ch.mergeBoundsInto( bounds);
	}		
}

@Override
public Vector3 getMinBounds()
{
	// Starts at positive infinity so each child's minimum can only lower it; a group with no
	// children returns infinity unchanged.
	Vector3 reply = Vector3.createPosInfinity();		
	int nChildren = children.size();        
	for( int ichild=0; ichild<nChildren; ichild++)
	{
        RenderNode child = children.get( ichild);
        reply.expandMin( child.getMinBounds());
	}
	return reply;
}


@Override
public Vector3 getMaxBounds()
{
	// Mirror of getMinBounds: starts at negative infinity, so an empty group returns negative
	// infinity.
	Vector3 reply = Vector3.createNegInfinity();		
	int nChildren = children.size();        
	for( int ichild=0; ichild<nChildren; ichild++)
	{
        RenderNode child = children.get( ichild);
        reply.expandMax( child.getMaxBounds());
	}
	return reply;
}

@Override
public Vector3 getBounds()
{
	Vector3 reply = new Vector3();
	Vector3 min = getMinBounds();
	Vector3 max = getMaxBounds();
	// The result is the centre point of the child box, not its size.
	reply.midpoint( min, max);
	return reply;
}
        

@Override
public float getExtent() 
{					
	Vector3 min = getMinBounds();
	Vector3 max = getMaxBounds();
	max.subtractInto( min, max);
	// Takes the largest of the x, y and z components of max after subtractInto.
	float reply = max.x;
	if( max.y > reply)
	{
		reply = max.y;
	}
	if( max.z > reply)
	{
		reply = max.z;
	}		
	return( reply);
}

@Override
public boolean isLoaded()
{
	// Once this node is marked loaded, its children are not checked again. Otherwise every child
	// must report loaded; an empty group counts as loaded and is marked.
	boolean loaded = super.isLoaded();
	if( !loaded)
	{
		loaded = true;
		int nChildren = children.size();
		for( int i=0; i<nChildren; i++) 
		{
			RenderNode ch = children.get( i);
			if( !ch.isLoaded())
            {
				loaded = false;
				break;
			}
		}
		if( loaded)
        {
			markLoaded();
		}
	}
	return loaded;
}




@Override
public void draw( GameClock aClock) 
{
	if( clipRegion != null)
	{
		aClock.pushMatrix( clipRegion);
	}
	
	try
	{
		int nChildren = children.size();
		for( int i=0; i<nChildren; i++) 
		{
			RenderNode ch = children.get( i);
			ch.draw( aClock);
		}
	}
	catch( ConcurrentModificationException e)
    {
		log.error( "Container draw caught ConcurrentModificationException, aborting", e);
	}
	
	// The pop runs even when the child loop aborted, so each push of the clip matrix is matched.
	if( clipRegion != null)
    {
		aClock.popModel();
	}
}

@Override
public void unbind()
{
	try
    {
		int nChildren = children.size();
		for( int i=0; i<nChildren; i++) 
		{
			RenderNode ch = children.get( i);
			ch.unbind();
		}	
	}
	catch( ConcurrentModificationException e)
	{
		log.error( "loadTextures caught ConcurrentModificationException, aborting", e);
	}
}

@Override
public void addItems( AbstractSet<Shape> shapes)
{        
	try
	{
		int nChildren = children.size();
		for( int i=0; i<nChildren; i++) 
	    {
			RenderNode ch = children.get( i);
			ch.addItems( shapes);
		}
	}
	catch( ConcurrentModificationException e)
	{
		log.error( "getAllMaterials caught ConcurrentModificationException, aborting", e);
	}
}
}
