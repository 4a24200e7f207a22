/*
 * Builds the scene data of a ColladaLoader from a COLLADA XML stream that a SAX parser feeds in.
 * startElement sends each tag through one if/else chain, and whichever context is open (source,
 * geometry, material, effect, image, scene node or sampler) decides how its child tags are read.
 * endElement clears that context when its tag closes. Tags whose text matters set target, and
 * characters buffers text only while target is set.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ColladaHandler
	extends DefaultHandler
{
	private static Logger log = new Logger(ColladaHandler.class);

	private StringBuilder text;
	private UpAxisElement upAxis;
	private boolean unused = false;
	private GeometryElement geometry;
	private SourceElement source;
	private VerticesElement vertices;
	private Primitive primitive;
	private SymbolBinding binding;
	private GeometryInstance materialInstance;
	private TextureReference textureReference;
	private InitFromElement image;
	private SceneNodeElement node;
	private AnimationSampler sampler;
	private SceneNodeElement cameraNode;
	private ColladaLoader loader;

	// Element whose text content is being collected
	private ColladaElement target;


	public ColladaHandler (ColladaLoader _loader)
	{
		loader = _loader;
		// One buffer is reused for every element that carries text. The large starting capacity
		// avoids regrowth on big float arrays, and endElement empties the buffer with
		// setLength(0).
		text = new StringBuilder(200000);
	}

	@Override
	public void startElement (String uri, String localName, String qName, Attributes attr)
	{
		if (localName.equals("COLLADA")) {
			log.debug("<COLLADA> start");
		} else if (localName.equals("up_axis")) {
			target = upAxis = new UpAxisElement(attr, loader);
		} else if (localName.equals("source")) {
			// The source test comes before the geometry test, so a source nested in a geometry
			// takes every tag up to </source>, and tags it does not recognise are ignored.
			source = new SourceElement(attr, loader);
		} else if (source != null) {
			if (localName.equals("float_array")) {
				target = source.createFloatArray(attr, loader);
			} else if (localName.equals("Name_array")) {
				target = source.createNameArray(attr, loader);
			} else if (localName.equals("accessor")) {
				source.readAccessor(attr);
			} else if (localName.equals("param")) {
				source.readParam(attr);
			}
		} else if (localName.equals("geometry")) {
			geometry = new GeometryElement(attr, loader);
		} else if (geometry != null) {
			if (localName.equals("vertices")) {
				vertices = geometry.createPositions(attr, loader);
			} else if (localName.equals("triangles") || localName.equals("polylist")) {
				primitive = geometry.createTriangles(attr, loader);
			} else if (localName.equals("polygons")) {
				primitive = geometry.createPolygons(attr, loader);
			} else if (localName.equals("vcount")) {
				((PolyListPrimitive) primitive).beginVertexCounts(attr);
				target = primitive;
			} else if (localName.equals("input")) {
				// An input inside an open triangles, polylist or polygons element belongs to that
				// primitive; otherwise it is treated as a child of <vertices>.
				if (primitive != null) {
					primitive.readInput(attr);
				} else {
					vertices.readInput(attr, loader);
				}
			} else if (localName.equals("p")) {
				target = primitive;
			}
		}

		else if (localName.equals("instance_material")) {
			binding = new SymbolBinding(attr, loader);
			loader.bindMaterials.add(binding);
		} else if (localName.equals("material")) {
			materialInstance = new GeometryInstance(attr, loader);
		} else if (materialInstance != null) {
			if (localName.equals("instance_effect")) {
				materialInstance.readUrl(attr);
			}

		}
		
		else if (localName.equals("effect")) {
			textureReference = new TextureReference(attr, loader);
		} else if (textureReference != null) {
			// init_from carries text, so the open effect (or, further down, the open image)
			// becomes target and receives that text at the closing tag.
			if (localName.equals("init_from")) {
				target = textureReference;
			} else if(localName.equals("texture")) {
				textureReference.readTextureAttribute(attr);
			}

		} else if (localName.equals("image")) {
			image = new InitFromElement(attr, loader);
		} else if (image != null) {
			if (localName.equals("init_from")) {
				target = image;
			}

		}
		
		else if (node != null) {
			if (localName.equals("node")) {
				node = node.addChild(attr, loader);
			} else if (localName.equals("matrix")) {
				target = node;
			} else if (localName.equals("instance_geometry")) {
				node.readGeometryUrl(attr);
			} else if (localName.equals("instance_light")) {
				// lights are ignored
			} else if (localName.equals("instance_camera")) {
				node.readControllerUrl(attr);
				// Keeps the most recent node that instanced a camera.
				cameraNode = node;
			}
		} else if (localName.equals("node")) {
			node = new SceneNodeElement(attr, loader);
			loader.geometries.add(node);
		}

		
		else if (localName.equals("sampler")) {
			sampler = new AnimationSampler(attr, loader);
		} else if (sampler != null) {
			if (localName.equals("input")) {
				sampler.readInput(attr);
			}
		} else if (localName.equals("channel")) {
			loader.animations.add(new AnimationChannel(attr, loader));
		}
	}

	@Override
	public void endElement (String uri, String localName, String qName)
	{

		if (localName.equalsIgnoreCase("COLLADA")) {
			log.debug("<COLLADA> done");
		} else if (localName.equals("geometry")) {
			geometry = null;
		} else if (localName.equals("source")) {
			source = null;
		} else if (localName.equals("vertices")) {
			vertices = null;
		} else if (localName.equals("triangles") || localName.equals("polygons") || localName.equals("polylist")) {
			primitive.finish();
			primitive = null;
		}

		
		else if (localName.equals("instance_material")) {
			binding = null;
		} else if (localName.equals("material")) {
			materialInstance = null;
		} else if (localName.equals("effect")) {
			textureReference = null;
		} else if (localName.equals("image")) {
			image = null;
		}
		
		
		else if (localName.equals("sampler")) {
			sampler = null;
		} else if (localName.equals("node")) {
			node = node.getParent();
		}

		// This runs for every closing tag, not only for the tag that carries text. The first tag
		// that closes after target is set delivers the text collected since then, and the buffer
		// is then emptied for the next element.
		if (target != null) {
			target.parseTagContents2(text.toString());
			target = null;
			text.setLength(0);
		}
	}

	@Override
	public void characters (char[] ch, int start, int length)
	{
		if (target != null) {
			text.append(ch, start, length);
		}
	}
}
