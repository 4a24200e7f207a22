/*
 * Holds a url and turns it lazily into a Shape material: the url resolves to a TextureReference,
 * that to an InitFromElement, whose path the loader resolves into the texture file name.
 */
package unnamed;

import org.xml.sax.Attributes;

public class GeometryInstance extends ColladaElement {

	private Shape material;
	public String url;

	public GeometryInstance(Attributes atts, ColladaLoader context) {
		super(atts, context);
	}

	public void readUrl(Attributes atts) {
		this.url = ColladaLoader.getIdRef("url", atts);
	}
	
	public ColladaElement resolveUrl(ColladaLoader context) {
		return context.getById(url);
	}

	/**
	 * The Shape is created on the first call, named after this element, and cached; each cast
	 * throws ClassCastException if an id points at another element type.
	 */
	public Shape getOrCreateMaterial(ColladaLoader context) {
		if (material == null) {
			TextureReference textureRef = (TextureReference)resolveUrl(context);
			InitFromElement initFrom = (InitFromElement) textureRef.resolveTexture(context);
			material = new Shape(name);
			material.setTextureFileName(context.resolvePath(initFrom.getPath()));
		}
		return material;
	}
}
