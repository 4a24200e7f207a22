/*
 * Collects a sampler's INPUT, OUTPUT and INTERPOLATION source ids from its input tags and resolves
 * the first two to SourceElement objects through the loader.
 */
package unnamed;

import org.xml.sax.Attributes;

public class AnimationSampler extends ColladaElement {

	public String inputSource;
	public String outputSource;
	public String interpolationSource;

	public AnimationSampler(Attributes atts, ColladaLoader context) {
		super(atts, context);
	}

	/**
	 * Called once per input tag; a later input with the same semantic overwrites the earlier id,
	 * and a null semantic throws NullPointerException.
	 */
	public void readInput(Attributes atts) {
		String semantic = atts.getValue("semantic");
		String source = ColladaLoader.getIdRef("source", atts);
		if (semantic.equals("INPUT")) {
			this.inputSource = source;
		} else if (semantic.equals("OUTPUT")) {
			this.outputSource = source;
		} else if (semantic.equals("INTERPOLATION")) {
			this.interpolationSource = source;
		} else {
			// Any other semantic stops loading.
			throw new FatalException("Unknown semantic: " + semantic);
		}
		
	}
	

	public SourceElement getInputSource(ColladaLoader context) {
		return (SourceElement) context.getById(inputSource);
	}
	
	public SourceElement getOutputSource(ColladaLoader context) {
		return (SourceElement) context.getById(outputSource);
	}

	
}
