/*
 * Names a texture either by tag text or by a texture attribute and resolves whichever is present
 * through the loader.
 */
package unnamed;

import org.xml.sax.Attributes;

public class TextureReference extends ColladaElement {
	public String sourceId;
	public String textureId;

	public TextureReference(Attributes atts, ColladaLoader context) {
		super(atts, context);
	}
	
	@Override
	public void parseTagContents2(String characters) {
		this.sourceId = characters;
	}
	
	public void readTextureAttribute(Attributes atts) {
		this.textureId = atts.getValue("texture");
	}

	public ColladaElement resolveTexture(ColladaLoader context) {
		// Tag text takes precedence over the texture attribute whenever any text was received.
		return sourceId != null? context.getById(sourceId) : context.getById(textureId);
	}
}
