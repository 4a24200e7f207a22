/*
 * Holds a vertices tag whose only accepted input is POSITION; any other semantic aborts the load.
 */
package unnamed;

import org.xml.sax.Attributes;

public class VerticesElement extends ColladaElement {
	public InputElement positionInput;

	public VerticesElement(Attributes atts, ColladaLoader context) {
		super(atts, context);
	}

	public void readInput(Attributes atts, ColladaLoader context) {
		InputElement input = new InputElement(atts, context);
		// A later POSITION input replaces the earlier one.
		if (!input.semantic.equals("POSITION")) {
			throw new FatalException("Unexpected input semantic " + input.semantic);
		} else {
			this.positionInput = input;
		}
	}
}
