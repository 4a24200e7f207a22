/*
 * Fills an AnimationScene from SAX events: SceneInfo sets the file name and tick timing, each Node
 * creates a scene node, and a Samples tag outside a Controller starts a sample set on the current
 * node that collects each S tag until its end tag finishes it. Controller tags only toggle
 * inController, which makes Samples inside a controller ignored; nested or unmatched controller
 * tags abort. Character data is dropped, so all input comes from attributes.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a MaxAnimation scene XML file.
 */
public class SceneAnimationHandler extends DefaultHandler {
	private static Logger log = new Logger(SceneAnimationHandler.class);
	private AnimationSamples currentSamples;
	private AnimationNode currentNode;
	private boolean inController = false;
	/**
	 * Set on every start tag and cleared on every end tag, so it reflects only the last event.
	 */
	boolean inElement = false;
	private AnimationScene scene;

	public SceneAnimationHandler(AnimationScene pendingScene) {
		this.scene = pendingScene;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		inElement = true;
		if (localName.equals("MaxAnimation")) {
			log.debug("<MaxAnimation> start");
		} else if (localName.equals("SceneInfo")) {
			scene.fileName = atts.getValue("fileName");
			// The four timing attributes are required integers; a missing one makes parseInt throw
			// NumberFormatException.
			scene.startTick = Integer.parseInt(atts.getValue("startTick"));
			scene.endTick = Integer.parseInt(atts.getValue("endTick"));
			scene.frameRate = Integer.parseInt(atts.getValue("frameRate"));
			scene.ticksPerFrame = Integer.parseInt(atts.getValue("ticksPerFrame"));
		} else if (localName.equals("Node")) {
			currentNode = scene.createNode(atts);
			log.debug("Start <Node> " + currentNode.name);
		} else if (localName.equals("Samples")) {
			// Samples inside a Controller are skipped, so with no open set their S tags are
			// ignored.
			if (!inController) {
				currentSamples = new AnimationSamples(atts);
				// Requires an open Node; a Samples tag outside any Node throws
				// NullPointerException.
				currentNode.samples = currentSamples; 
			}
		} else if (localName.equals("S")) {

			if (currentSamples != null) {
				currentSamples.readSample(atts, scene);
			}
		} else if (localName.equals("Controller")) {
			if (inController) {
				throw new FatalException("Already in controller");
			}
			inController = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		inElement = false;
		
		// This end tag is matched ignoring case, unlike its start tag.
		if (localName.equalsIgnoreCase("MaxAnimation")) {
			log.debug("<MaxAnimation> done");
		} else if (localName.equals("Node")) {
			log.debug("End <Node> " + currentNode.name);			
			currentNode = null;
		} else if (localName.equals("Samples")) {
			if (currentSamples != null) {				
				// The set is finished once and the reference cleared, so S tags after it are
				// ignored.
				currentSamples.finish();				
				currentSamples = null;
			}
		} else if (localName.equals("Controller")) {
			if (!inController) {
				throw new FatalException("Not in controller");
			}
			inController = false;
		}
	}
}
