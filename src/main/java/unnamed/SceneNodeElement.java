/*
 * Models node tags as a tree: addChild creates and links children, the read methods keep
 * referenced ids, and the tag text supplies a 16-number matrix. buildNode turns the tree into
 * SceneGroup objects once, recursively, attaching the referenced geometry's mesh and then each
 * child's group.
 */
package unnamed;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SceneNodeElement extends ColladaElement {

	public ArrayList<SceneNodeElement> children = new ArrayList<SceneNodeElement>();
	public float[] transform;
	public String geometryUrl;
	public String controllerUrl;
	private SceneGroup cachedNode;
	private SceneNodeElement parent = null;

	public SceneNodeElement(Attributes atts, ColladaLoader context) {
		super(atts, context);
	}
	
	public SceneNodeElement addChild(Attributes atts, ColladaLoader context) {
		SceneNodeElement child = new SceneNodeElement(atts, context);
		children.add(child);
		child.parent = this;
		return child;
	}

	public boolean isEmpty() {
		// A node with neither geometry nor children counts as empty; a controller url alone does
		// not change that.
		return this.geometryUrl == null && children.size() == 0;
	}
	
	public SceneGroup buildNode(ColladaLoader context) {
		// Built once and cached, so later calls, including from a parent, return the same group.
		if (cachedNode == null) {
			cachedNode = new SceneGroup(name);				
			// transform must already be set from the tag text, since the matrix is built from it
			// at offset 0.
			cachedNode.setClipRegion(new SwMatrix(transform, 0));
	
			if (this.geometryUrl != null) {
				Map3D mesh = this.resolveGeometry(context).buildMesh(context);
				cachedNode.addChild(mesh);
			}
			
			for (SceneNodeElement child : children) {
				cachedNode.addChild(child.buildNode(context));
			}
		}
		return cachedNode;
	}


	public SceneNodeElement getParent() {
		return parent;
	}

	public void readGeometryUrl(Attributes atts) {
		this.geometryUrl = ColladaLoader.getIdRef("url", atts);
	}

	public GeometryElement resolveGeometry(ColladaLoader context) {
		return (GeometryElement)context.getById(geometryUrl);
	}

	public void readControllerUrl(Attributes atts) {
		this.controllerUrl = ColladaLoader.getIdRef("url", atts);
	}

	@Override
	public void parseTagContents2(String characters) {
		// Only the first 16 tokens are read; fewer throw ArrayIndexOutOfBoundsException.
		String[] chunks = ColladaLoader.splitWhitespace(characters);
		float[] buffer = new float[16];
		for (int i = 0; i < 16; ++i) {
			buffer[i] = Float.parseFloat(chunks[i]);
		}
		this.transform = new float[16];
		ColladaLoader.transposeMatrix(buffer, this.transform, 0, 0);
	}
}
