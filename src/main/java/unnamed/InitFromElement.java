/*
 * Stores the tag's text as an image path, which GeometryInstance hands to the loader to resolve.
 */
package unnamed;

import org.xml.sax.Attributes;

public class InitFromElement extends ColladaElement {
	public String path;

	public InitFromElement(Attributes atts, ColladaLoader context) {
		super(atts, context);
	}

	@Override
	public void parseTagContents2(String characters) {
		// The text is kept exactly as received.
		this.path = characters;
	}

	public String getPath() {
		return this.path;	
	}
}
