/*
 * Reads an input tag's semantic, source id, offset and set, and keeps the loader so
 * getSourceElement can resolve the source id later without a context argument.
 */
package unnamed;

import org.xml.sax.Attributes;

public class InputElement extends ColladaElement {
	public String semantic;
	public String source;
	/**
	 * Offset and set stay 0 when the attribute is absent; offset picks which slot of each vertex's
	 * group in a p list this input reads.
	 */
	public int offset = 0;
	public int set = 0;
	private ColladaLoader context;

	public InputElement(Attributes atts, ColladaLoader context) {
		super(atts, context);
		this.semantic = atts.getValue("semantic");
		this.source = ColladaLoader.getIdRef("source", atts);
		String offsetString = atts.getValue("offset");
		if (offsetString != null) {
			offset = Integer.parseInt(offsetString);
		}
		String setString = atts.getValue("set");
		if (setString != null ) {
			set = Integer.parseInt(setString);
		}
		this.context = context;
	}

	public ColladaElement getSourceElement() {
		return context.getById(source);
	}
}
