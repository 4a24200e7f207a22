/*
 * Resolves a COLLADA animation channel through the loader's id registry: the source id leads to a
 * sampler, and the part of the target path before its last slash leads to a scene node.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class AnimationChannel extends ColladaElement {

	public String source;
	public String target;
	/**
	 * The first group is greedy, so for "a/b/c" group 1 is "a/b" and group 2 is "c".
	 */
	private static final Pattern TARGET_PATTERN = Pattern.compile("(.*)/(.*)");

	public AnimationChannel(Attributes atts, ColladaLoader context) {
		super(atts, context);
		this.source = ColladaLoader.getIdRef("source", atts);
		this.target = atts.getValue("target");
	}

	public AnimationSampler getSampler(ColladaLoader context) {
		return (AnimationSampler) context.getById(source);
	}

	public SceneNodeElement getTargetNode(ColladaLoader context) {
		String id = getTargetName();
		return (SceneNodeElement) context.getById(id);
	}

	/**
	 * Whether this channel targets the sound.
	 */
	public boolean isSoundTarget() {
		return getTargetName().equals("sound");
	}

	/**
	 * A target with no slash does not match, so group(1) then throws IllegalStateException.
	 */
	public String getTargetName() {
		Matcher matcher = TARGET_PATTERN.matcher(target);
		// group() is only valid after a match attempt
		matcher.matches();
		return matcher.group(1);
	}

}
