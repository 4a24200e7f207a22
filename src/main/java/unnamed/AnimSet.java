/*
 * A scene node that holds an animation's node tree under rootNode plus an optional overlay model
 * posed on top, alongside static easing and fraction helpers. Bounds, extent, name lookup,
 * unbinding and shape collection delegate to rootNode, with the overlay added where one is set.
 * Drawing goes through drawScene with a pose rather than draw, and drawScene and unbind act only
 * after update has marked the node loaded.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;

// a set of scene nodes loaded from a file
public class AnimSet extends RenderNode {
	
	
	/** Transition easing equations. */
	
	// fractionGone specifies how much of the ease has been done, 0-1
	public static float easeInOutSine(float fractionGone){
		if(fractionGone < 0f){
			return 0;
		}else if(fractionGone > 1f){
			return 1f;
		}
		
		// In range, the fraction maps onto -90..90 degrees, so 0 gives 0, 0.5 gives 0.5 and 1
		// gives 1, with the curve flat at both ends.
		return (1f + (float) Math.sin((float) Math.toRadians((fractionGone - 0.5f) * 180f))) * 0.5f;
	}
	
	public static float easeOutSine(float fractionGone){
		float value;
		if(fractionGone > 1f){
			value = 1.0f;
		}else if(fractionGone < 0f){
			value = 0.0f;
		}else{
			// At 0 this is sin(-90°)+1 = 0 and at 1 it is sin(0)+1 = 1; the curve is flat at 0 and
			// steepest at 1.
			value = ((float) Math.sin((float) Math.toRadians((fractionGone - 1f) * 90f))) + 1f;
		}
		return value;
	}
	
	public static float easeInSine(float fractionGone){
		float value;
		if(fractionGone > 1f){
			value = 1.0f;
		}else if(fractionGone < 0f){
			value = 0.0f;
		}else{
			value = (float) Math.sin((float) Math.toRadians(fractionGone * 90f));
		}
		return value;
	}
	
	// 1 at distance 0, easing down to 0 at distance 1 and beyond
	public static float falloff(float distance){
		return 1f - easeInOutSine(distance);
	}

	/**
	 * t is normalised by b, the in-range branch squares and halves it, and the result is scaled
	 * back by b; e.g. t=1, b=2 gives 0.5, then 0.125, then 0.25.
	 */
	public static float easeInOutQuad(float t, float b){
		t /= b;
		if(t > 1f){
			t -= 0.5f;
		}else{
			t = t * t * 0.5f;
		}
		return t * b;
	}
	public static float easeOutQuad(float t, float b){
		if(t > b){
			return 0.5f;
		}else{
			float tEase = b - t;
			float value = easeInOutQuad(tEase, b);
			return 0.5f - value;
		}
	}
	
	// convert a tween value to a 0-1 float
	public static float progressFraction(float t, float start, float end){
		// e.g. t=15 between 10 and 20 gives 0.5; when start equals end the division gives
		// infinity, which clamps, or NaN when t also equals start, which passes through unclamped.
		float f = (t - start) / (end - start);
		if(f < 0f){
			f = 0f;
		}else if(f > 1f){
			f = 1f;
		}
		return f;
	}
	

	private static Logger log = new Logger(AnimSet.class);
	
	public ResourceSource source;
	public String basePath;
	public SceneGroup rootNode = new SceneGroup("animation_root");
	public HashMap<String, BoneClip> nodesByName;
	public Map3D overlay;
	public ArrayList<TimeTrack> tracks = new ArrayList<TimeTrack>();
	
	
	public AnimSet(ResourceSource source, Scene parent){
		this.source = source;
		basePath = source.dir;
		name = source.filename;
		this.parent = parent;
	}
	
	public BoneClip getNode(String name){
		return nodesByName.get(name);
	}
	

	
	
	// an overlay is a model that can be posed on top of the animation
	public void setOverlay(Map3D overlay){
		this.overlay = overlay;
	}
	

	
	

	
	
	/**
	 * Only marks the node loaded, which is what lets drawScene and unbind do anything.
	 */
	public void update(){
		markLoaded();
	}
	
	
	
	@Override
	public Vector3 getMinBounds(){
		return rootNode.getMinBounds();
	}

	@Override
	public Vector3 getMaxBounds(){
		return rootNode.getMaxBounds();
	}

	@Override
	public Vector3 getBounds(){
		return rootNode.getBounds();
	}

	@Override
	public float getExtent(){
		return rootNode.getExtent();
	}


	@Override
	public RenderNode findByName(String name){
		RenderNode r = super.findByName(name);
		if(r == null){
			// drill down into our internal structure
			r = rootNode.findByName(name);
		}
		return r;
	}
	
	

	@Override
	public void draw(GameClock clock){
		log.error("use draw(scene, pose) instead for Animation");
	}

	
	/**
	 * The overlay is drawn after the root tree, posed with the given bones and materials.
	 */
	public void drawScene(GameClock clock, Bone[] pose, SwMeshCollection materials, boolean blendItems){
		if(isLoaded()){
			rootNode.draw(clock);
			if(overlay != null){
				overlay.drawPosed(clock, pose, materials, blendItems);
			}
		}
	}
	
	
	@Override
	public void unbind(){
		if(isLoaded()){
			rootNode.unbind();
			if(overlay != null){
				overlay.unbind();
			}
		}
	}


	@Override
	public void addItems(AbstractSet<Shape> set){
		rootNode.addItems(set);
		
		if(overlay != null){
			overlay.addItems(set);
		}
	}



}
