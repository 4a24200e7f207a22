/*
 * Base for parsed tags: each keeps its id and name and registers under its id so others can
 * resolve it.
 */
package unnamed;

import org.xml.sax.Attributes;

public class ColladaElement {
	public String id;
	public String name;

	public ColladaElement(Attributes atts, ColladaLoader context) {
		this.id = atts.getValue("id");
		this.name = atts.getValue("name");
		if (this.id != null) {
			context.registerId(id, this);
		}
	}

	/**
	 * Tags that carry text override this; the base version always throws.
	 */
	public void parseTagContents2(String characters) {
		throw new FatalException("parseTagContents() must be overridden");
	}
}
