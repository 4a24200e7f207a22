/*
 * Picks a loader subclass for a source, creates the result object before any parsing, and fills it
 * through runParse. runParse works either on the calling thread (loadBlocking3) or on a new thread
 * started with a ParseTask (loadNonBlocking3). Animation sources get an AnimSet and other sources
 * get a Map3D. runParse dispatches on that type to parseModel or parseMesh, which open the stream
 * and pass it to the parseModelStream or parseMeshStream override. parseModel also loads an
 * overlay mesh before the model and applies an fx file after it. The required order is
 * createLoader, then createResult, then runParse; subclasses share the tokenizing helpers and a
 * string-to-index table.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base loader: picks a parser by source type and parses the source into a result object.
 */
public class ResourceLoader
  {
    private static Logger log = new Logger(ResourceLoader.class);

    /**
     * Starts parsing on a new thread.
     *
     * @param source
     * @return a result object you can use immediately
     */
    public static RenderNode loadNonBlocking2(ResourceSource source)
      {
        return loadNonBlocking3(source, new Scene());
      }

    /**
     * The returned node is filled on the new thread and the thread is never joined, so callers get
     * it before it is loaded.
     */
    public static RenderNode loadNonBlocking3(ResourceSource source, Scene hints)
      {
        log.assertNotNull(hints, "hints is null");
        log.assertNotNull(source, "loadNonBlocking for null source");

        // Database sources are refused by both load paths.
        log.assertFalse(source.isDb(), "loadNonBlocking() source is DB ", source);

        ResourceLoader sc = ResourceLoader.createLoader(source, hints);
        RenderNode result = sc.createResult();

        ParseTask parseTask = new ParseTask(sc);
        // The thread is named after the file so it can be identified.
        final Thread t =
                new Thread(parseTask, "parse " + source.filename);
        t.start();

        return result;
      }


    /**
     * Parses on the calling thread and returns once parsing is done.
     *
     * @param source
     * @return the parsed result object
     */
    public static RenderNode loadBlocking2(ResourceSource source)
      {
        return loadBlocking3(source, new Scene());
      }

    public static RenderNode loadBlocking3(ResourceSource source, Scene hints)
      {
        log.assertNotNull(hints, "hints is null");

        log.assertFalse(source.isDb(), "loadBlocking() source is DB ", source);

        ResourceLoader sc = ResourceLoader.createLoader(source, hints);
        RenderNode result = sc.createResult();

        sc.runParse();
        return result;
      }


    protected ResourceLoader()
      {
      }

    public void clearIndices()
      {
        stringIndices.clear();
      }

    public static ResourceLoader createLoader(ResourceSource key, Scene hints)
      {
        ResourceLoader res;

        // A source already opened as a mesh is always read by MeshLoader, whatever its file type.
        if(key.isMeshOpened())
            res=new MeshLoader();
        else switch (key.fileType)
          {
            case OBJ:
              res = new ObjLoader();
              break;

            case UNREAL_PSK:
            case UNREAL_PSA:
              res = new UnrealPskLoader();
              break;

            case MESH:
              res = new MeshLoader();
              break;

            case XAF:
              res = new AnimationScene();
              break;

            case COLLADA:
              res = new ColladaLoader();
              break;

            case FX:
              res = new FxLoader();
              break;
            
            default:  throw new FatalException("Unknown suffix " + key.fileType);
          }

        res.source = key;
        res.filename = key.filename;

        // The loader works on a shallow copy, so later changes to the caller's Scene do not affect
        // this parse.
        res.hints = hints.copy();

        return res;
      }

    private static final String[] EMPTY = new String[0];

    /**
     * Splits on runs of whitespace: "  a b" splits into ["", "a", "b"] and is returned as ["a",
     * "b"]. String.split already drops trailing empty tokens.
     */
    public static String[] splitWhitespace(String line)
      {
        if (line == null || line.length() == 0) return EMPTY;

        String[] r = line.split("\\s+");

        // leading whitespace yields an empty first element
        if (r.length > 0 && r[0].length() == 0)
          {
            String[] rResult = new String[r.length - 1];
            System.arraycopy(r, 1, rResult, 0, rResult.length);
            return rResult;
          }

        return r;
      }

    /**
     * Splits a line into whitespace separated tokens; double quotes group a token.
     */
    public static void tokenize(String s, ArrayList<String> result,
                                boolean bValueOnwards /* treat '#' as comment start */) throws IOException
      {
        // Example: the line sound walk 0.5 "a b.wav" # x gives [sound, walk, 0.5, a b.wav]. '#'
        // starts a comment only at the start of a token, so a#b stays one token and '#' inside
        // quotes is kept. The list is cleared first, and a null line leaves it empty.
        result.clear();
        if (s == null) return;
        int p = 0;
        int start, end;

        while (true)
          {

            for (; p < s.length() && Character.isWhitespace(s.charAt(p)); ++p)
              ;
            if ((p == s.length()) || (bValueOnwards && s.charAt(p) == '#'))
              {
                break;
              }
            else if (s.charAt(p) == '"')
              {
                start = p + 1;
                end = s.indexOf('"', start);
                if (end == -1)
                  {
                    // An unclosed quote fails the whole line.
                    throw new IOException("Closing quote not found: " + s);
                  }
                // Parsing resumes right after the closing quote, so "a"b gives the two tokens a
                // and b.
                p = end + 1;
              }
            else
              {
                for (end = p + 1; end != s.length() && !Character
                        .isWhitespace(s.charAt(end)); ++end)
                  ;
                start = p;
                p = end;
              }
            result.add(s.substring(start, end));
          }
      }

    public static ResourceSource resolveReference(ResourceSource source, String resource) throws IOException
      {
        // A path with a source prefix is used as it is; any other path is resolved against this
        // source.
        final boolean bAbs = ResourceSource.hasSourcePrefix(resource);
        resource = bAbs ? resource : source.resolveRelative(resource);

        ResourceSource res = new ResourceSource(resource);
        if (!res.exists())
            throw new IOException("Referenced source " + res + " does not exist");

        return res;
      }


    private Object result;



    protected ResourceSource source;
    protected String filename;
    protected String name;

    protected HashMap<String, Integer> stringIndices = new HashMap<String, Integer>();
    /**
     * Gives each new token the next dense index in first-seen order: "x", "y", "x" map to 0, 1, 0.
     * Indices stay dense because entries are removed only by clearIndices.
     */
    public int getOrAddIndex(String token)
      {
        if (stringIndices.containsKey(token))
          {
            return stringIndices.get(token).intValue();
          }
        else
          {
            int ret = stringIndices.size();
            stringIndices.put(token, ret);

            return ret;
          }
      }

    /**
     * Returns -1 for a name that was never added, and does not add it.
     */
    public int findIndex(String name)
      {
        return stringIndices.containsKey(name) ? stringIndices.get(name) : -1;
      }

    /**
     * Replaced in createLoader by a copy of the caller's hints.
     */
    public Scene hints = new Scene();


    /**
     * Must run before runParse, which dispatches on the type of the object stored here.
     */
    private RenderNode createResult()
      {
        // Model sources parse into AnimSet and all others into Map3D. runParse dispatches
        // on this type.
        result = source.isAnimation()
                ? new AnimSet(source, hints)
                : new Map3D(source, hints);

        return (RenderNode) result;
      }

    // ================== actual work

    final void runParse()
      {
        if (result instanceof AnimSet)
            parseModel((AnimSet) result);
        else if (result instanceof Map3D)
            parseMesh((Map3D) result);
        else
            log.fatal("Cannot parse to target " + result);


      }

    final public void parseMesh(Map3D mesh)
      {
        InputStream stream = source.openStreamWithAssets();
        // A source already opened as a mesh may only be parsed by MeshLoader.
        log.assertFalse(source.isMeshOpened() && !(this instanceof MeshLoader), "tried to parse .mesh with ", this);
        parseMeshStream(stream, mesh);

        // The mesh is marked loaded only after its whole stream has been parsed.
        mesh.markLoaded();
      }

    final public void parseModel(AnimSet model)
      {
        // The overlay mesh loads on this thread, with the same hints, before the model stream is
        // read.
        ResourceSource overlay = source.getModelSource();
        if (overlay != null)
            model.overlay = (Map3D) loadBlocking3(overlay, hints);

        InputStream stream = source.openStreamWithAssets();
        parseModelStream(stream, model);

        ResourceSource fx = source.getFxSource();
        // The fx file is applied after the model stream because its cues look up clips in the
        // parsed model; createLoader gives an FxLoader only for FX sources.
        if (fx != null && fx.exists())
          {
            FxLoader loader = (FxLoader) createLoader(fx, hints);
            loader.parseFx(fx, model);
          }

        // Runs last, after the overlay, the model stream and any fx cues have been applied.
        model.update();
      }

    public String resolvePath(String name)
      {
        return source.resolveRelative(name);
      }

    public InputStream openStream(String path)
      {
        return source.resolveSibling(path).openStreamWithAssets();
      }


    /**
     * Both defaults throw, so each subclass must override the method that matches the result type
     * of its sources.
     */
    protected void parseMeshStream(InputStream stream, Map3D mesh) { throw new FatalException("You must override parse()"); }

    protected void parseModelStream(InputStream stream, AnimSet model) { throw new FatalException("You must override parse()");}

  }
