/*
 * Parses a COLLADA XML document with a SAX reader whose content handler is given this loader, then
 * turns the collected geometries and animation channels into the model's scene nodes and tracks.
 * Elements refer to each other by id through registerId and getById, so lookups run only after the
 * whole document is read. Non-empty geometries become children of the model's root node. Channels
 * aimed at a sound become event tracks of sound names; all others become sample tracks named after
 * their target node.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

// COLLADA Digital Asset and FX Exchange Schema
public class ColladaLoader extends ResourceLoader
  {
    private static Logger log = new Logger(ColladaLoader.class);

    /**
     * Maps each registered element id to its element; ids must be unique within one document.
     */
    private HashMap<String, ColladaElement> idMap = new HashMap<String, ColladaElement>();
    public ArrayList<SymbolBinding> bindMaterials = new ArrayList<SymbolBinding>();
    public ArrayList<SceneNodeElement> geometries = new ArrayList<SceneNodeElement>();
    public ArrayList<AnimationChannel> animations = new ArrayList<AnimationChannel>();

    public boolean flipV=false;
    public boolean swapAxes=false;

    /**
     * Returns the attribute value without its leading '#', e.g. "#mesh1" gives "mesh1"; a value
     * without '#' aborts with a FatalException.
     */
    public static String getIdRef(String key, Attributes att)
    {
        String res = att.getValue(key);

        if (!res.startsWith("#")) throw new FatalException("Expected "+key+" starting with #: " + res);

        return res.substring(1);
    }
    /**
     * Writes the transpose of the 4x4 block at from[offFrom] into to[offTo], so from[1] (row 0,
     * column 1) lands in to[4]. Using the same array and offset for both overwrites entries before
     * they are read.
     */
    public static void transposeMatrix(float[] from, float[] to, int offFrom, int offTo)
    {
        for (int y = 0; y < 4; ++y)
            for (int x = 0; x < 4; ++x)
                to[y * 4 + x + offTo] = from[x * 4 + y + offFrom];
      }

    /**
     * Rejects a second registration of the same id instead of replacing the first element.
     */
    public void registerId(String id, ColladaElement element)
      {
        if (idMap.containsKey(id))
            throw new FatalException("Duplicate id " + id);

        idMap.put(id, element);
      }

    /**
     * Fails on a null or unregistered id rather than returning null, so callers can use the result
     * directly.
     */
    public ColladaElement getById(String id)
      {
        if (id == null)
            throw new FatalException("id is null");

        if (!idMap.containsKey(id))
            throw new FatalException("Missing id " + id);

        return idMap.get(id);
      }

    /**
     * Scans in insertion order and returns the first binding with a matching symbol; having no
     * match is fatal.
     */
    public SymbolBinding findBindMaterial(String symbol)
      {
        for (SymbolBinding bm : bindMaterials)
            if (bm.symbol.equals(symbol))
                return bm;
        throw new FatalException("Did not find bind_material " + symbol);
      }

    @Override
    protected void parseModelStream(InputStream input, AnimSet model)
      {
        long time = SystemClock.uptimeMillis();

        XMLReader reader;
        try
          {
            SAXParserFactory sp = SAXParserFactory.newInstance();
            SAXParser saxParser = sp.newSAXParser();

            reader = saxParser.getXMLReader();
            try
              {
                // Turns off external entity loading so the document cannot pull in outside files;
                // parsers without these features are still used as they are.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              }
            catch (SAXException e)
              {
                // parser does not support these features
              }
            reader.setContentHandler(new ColladaHandler(this));
          }
        catch (Exception e)
          {
            // Any failure in setting up the factory, parser or handler ends the load here.
            throw new FatalException("XML setup exception " + e);
          }

        try
          {
            log.debug("Start parsing " + filename);
            reader.parse(new InputSource(input));
          }
        catch (IOException e)
          {
            throw new FatalException("XML IOException ", e);
          }
        catch (SAXException e)
          {
            throw new FatalException("XML SAXException ", e);
          }

            log.debug("Done parsing " + filename + " in " + (SystemClock.uptimeMillis() - time) + " ms");

        time = SystemClock.uptimeMillis();
        // This runs only after the full parse, when every id has been registered.
        for (SceneNodeElement m : geometries)
          {
            // Empty geometries add no node to the tree.
            if (!m.isEmpty())
                model.rootNode.addChild(m.buildNode(this));
          }

        for (AnimationChannel c : animations)
          {
            TimeTrack track;

            AnimationSampler sampler = c.getSampler(this);
            // A sound channel stores sound names from the sampler's output source, with no numeric
            // samples.
            if (c.isSoundTarget())
              {
                EventTrack bat = new EventTrack("sound", sampler.getInputSource(this).count);
                track = bat;
                bat.tag = "sound";
                bat.setTimes(sampler.getInputSource(this).getFloatValues());
                bat.addSounds(sampler.getOutputSource(this).getNames());
              }
            else
              {
                SceneNodeElement node = c.getTargetNode(this);
                SampleTrack bat = new SampleTrack(node.name, sampler.getInputSource(this).count);
                track = bat;
                bat.tag = node.name;
                bat.setSamples(sampler.getOutputSource(this).getFloatValues());
              }

            // Both track kinds take their key times from the sampler's input source.
            track.setTimes(sampler.getInputSource(this).getFloatValues());
            model.tracks.add(track);
          }
        log.debug("Done building animation " + filename + " in " + (SystemClock.uptimeMillis() - time) + " ms");
      }

  }
