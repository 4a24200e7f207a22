/*
 * Parses an XML stream with a SAX reader whose SceneAnimationHandler is given this scene; the
 * scene holds the timing fields that sample ticks are converted against and the node list.
 * createNode appends each node in call order and returns it so samples can attach to it.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/** Loader for MaxAnimation (.xaf) scene files: collects each node's sampled values. */
public class AnimationScene extends ResourceLoader {
    public String fileName;
    /**
     * AnimationSamples reads startTick, ticksPerFrame and frameRate for every sample, so they must
     * be set before samples are read.
     */
    public int startTick, endTick, frameRate, ticksPerFrame;
    public final ArrayList<AnimationNode> nodes = new ArrayList<AnimationNode>();

    public AnimationNode createNode(Attributes atts) {
        AnimationNode node = new AnimationNode(atts.getValue("name"));
        nodes.add(node);
        return node;
    }

    @Override
    protected void parseModelStream(InputStream stream, AnimSet model) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            // Turns off external general entities so the parser neither fetches nor expands
            // entities defined outside the file.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setContentHandler(new SceneAnimationHandler(this));
            reader.parse(new InputSource(stream));
        } catch (Exception e) {
            // Every failure, I/O or parse, becomes a FatalException with the cause; the message
            // uses the inherited filename field, not fileName.
            throw new FatalException("Failed to parse " + filename, e);
        }
    }
}
