/*
 * Reads the up_axis text and sets loader flags: Y_UP sets swapAxes, Z_UP sets flipV, and any other
 * value is logged.
 */
package unnamed;

import org.xml.sax.Attributes;

public class UpAxisElement extends ColladaElement {
	private static final Logger log = new Logger(UpAxisElement.class);
	public String upAxis;
	private ColladaLoader context;

	public UpAxisElement(Attributes attrs, ColladaLoader context) {
		super(attrs, context);
		this.context = context;
	}

	@Override
	public void parseTagContents2(String characters) {
		this.upAxis = characters;
		if (upAxis.equalsIgnoreCase("Y_UP")) {
			context.swapAxes = true;
		} else if (upAxis.equalsIgnoreCase("Z_UP")) {
			context.flipV = true;
		} else {
			log.error("Unrecognized <up_axis> " + upAxis);
		}

		// Any value that leaves swapAxes false, Z_UP included, also logs an error unless swapAxes
		// was already set.
		if (!context.swapAxes) {
			log.error("Collada file must be exported with Y-UP");
		}
	}
}
