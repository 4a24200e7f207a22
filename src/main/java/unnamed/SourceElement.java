/*
 * Collects a source tag's parts as they are parsed: a float or name array, created through the
 * create methods so it registers with the loader, the accessor's source, count and stride, and
 * each param's name and type. The getters then hand back the array contents, floats as a copy or
 * through FloatArray's block transform, names as the stored array.
 */
package unnamed;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Loads any Collada source element.
 */
public class SourceElement extends ColladaElement {
	private static Logger log = new Logger(SourceElement.class);
	public int count;
	public String source;
	public int stride;
	/**
	 * Parallel lists: index i of paramNames and paramTypes comes from the same param tag, in
	 * document order.
	 */
	public ArrayList<String> paramNames = new ArrayList<String>(3);
	public ArrayList<String> paramTypes = new ArrayList<String>(3);
	private ColladaLoader context;
	public NameArray nameArray;
	public FloatArray floatArray;

	public SourceElement(Attributes atts, ColladaLoader context) {
		super(atts, context);
		this.context = context;
		log.debug("SwColladaElementSource id=" + this.id);
	}

	public FloatArray createFloatArray(Attributes atts, ColladaLoader context) {
		floatArray = new FloatArray(atts, context);
		return floatArray;
	}

	public NameArray createNameArray(Attributes atts, ColladaLoader context) {
		nameArray = new NameArray(atts, context);
		return nameArray;
	}

	/**
	 * Returns a copy of the float values.
	 */
	public float[] getFloatValues() {
		// Requires a float array to have been created; otherwise floatArray is null.
		return floatArray.getValuesCopy();
	}

	public String[] getNames() {
		// Returns the array itself, shared with the NameArray.
		return nameArray.names;
	}

	public float[] getTransformedFloats() {
		return floatArray.getTransformedValues();
	}

	public void readAccessor(Attributes atts) {
		this.source = ColladaLoader.getIdRef("source", atts);
		// count and stride are required; a missing one makes parseInt throw NumberFormatException.
		this.count = Integer.parseInt(atts.getValue("count"));
		this.stride = Integer.parseInt(atts.getValue("stride"));
	}

	public void readParam(Attributes atts) {
		String name = atts.getValue("name");
		this.paramNames.add(name);
		this.paramTypes.add(atts.getValue("type"));
	}
}
