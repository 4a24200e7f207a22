/*
 * Holds a symbol-to-target binding; GeometryElement resolves the target id through the loader to
 * reach a GeometryInstance for a material.
 */
package unnamed;

import org.xml.sax.Attributes;

public class SymbolBinding extends ColladaElement {
	public String symbol;
	public String target;

	public SymbolBinding(Attributes atts, ColladaLoader context) {
		super(atts, context);
		this.symbol = atts.getValue("symbol");
		this.target = ColladaLoader.getIdRef("target", atts);
	}

	public ColladaElement resolveTarget(ColladaLoader context) {
		return context.getById(target);
	}
}
