/*
 * Gathers a geometry tag's vertices input and its polylist and polygons primitives, then flattens
 * them into one Map3D mesh. As each primitive is parsed it adds its triangles and mapped vertices
 * to triangleCount and vertexCount; buildMesh sizes shared position, texture-coordinate and index
 * buffers from these totals and copies each primitive's arrays in list order. The mesh is built
 * once and cached, so primitives added after the first buildMesh call are not included.
 */
package unnamed;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class GeometryElement extends ColladaElement {
	private static Logger log = new Logger(GeometryElement.class);
	public VerticesElement positionInput;
	private Map3D cachedMesh;
	private final int MAX_INDICES = 500;
	public ArrayList<Primitive> primitives = new ArrayList<Primitive>();
	public int triangleCount = 0;
	public int vertexCount = 0;

	public GeometryElement(Attributes atts, ColladaLoader context) {
		super(atts, context);
		log.debug("SwColladaElementGeometry id=" + this.id + " name=" + this.name);
	}

	public VerticesElement createPositions(Attributes atts, ColladaLoader context) {
		this.positionInput = new VerticesElement(atts, context);
		return this.positionInput;
	}

	public PolyListPrimitive createTriangles(Attributes atts, ColladaLoader context) {
		PolyListPrimitive polyList = new PolyListPrimitive(atts, context, this);
		primitives.add(polyList);
		return polyList;
	}

	public PolygonsPrimitive createPolygons(Attributes atts, ColladaLoader context) {
		PolygonsPrimitive polygons = new PolygonsPrimitive(atts, context, this);
		primitives.add(polygons);
		return polygons;
	}

	/**
	 * Flatten out vertices.
	 */
	public Map3D buildMesh(ColladaLoader context) {
		// Later calls return the same object even if primitives changed since.
		if (cachedMesh != null) {
			return cachedMesh;
		}
		
		cachedMesh = new Map3D(null, null); 
		cachedMesh.name = name;
		cachedMesh.ccw = false;

		// Sized from the totals the primitives accumulated, e.g. primitives with 4 and 6 mapped
		// vertices give 10 * 3 = 30 position floats.
		float[] positions = new float[vertexCount * 3];
		float[] texCoords = new float[vertexCount * 2];
		short[] indices = new short[triangleCount * 3];
		ArrayList<SwMeshGroup> groups = new ArrayList<SwMeshGroup>();
		int indexWriteOffset = 0;
		int vertexWriteOffset = 0;

		for (Primitive primitive : primitives) {
			// Primitives that built no mesh group, such as a polylist without a texture-coordinate
			// input, are skipped.
			if (primitive.meshGroup == null) {
				continue;
			}
			if (primitive.count > 0) {
				// The material symbol leads to a binding whose target must be a GeometryInstance;
				// that instance builds its Shape on first use and reuses it.
				GeometryInstance instance = (GeometryInstance)context.findBindMaterial(primitive.materialName).resolveTarget(context);
				primitive.meshGroup.material = instance.getOrCreateMaterial(context);
				
				copyFloats(positions, primitive.positions, vertexWriteOffset * 3, primitive.mappedVertices * 3);
				copyFloats(texCoords, primitive.texCoords, vertexWriteOffset * 2, primitive.mappedVertices * 2);
				// indexWriteOffset counts triangles, so it is scaled by 3 to reach the index slot.
				copyShorts(indices, primitive.indices, indexWriteOffset * 3, primitive.count * 3);
	
				// Offsets advance by what each primitive wrote, so the next primitive's data
				// follows directly after.
				vertexWriteOffset += primitive.mappedVertices;
				indexWriteOffset += primitive.count;
				groups.add(primitive.meshGroup);
			}
		}

		MeshVertices vertices = new MeshVertices(vertexCount, false, false);
		vertices.setPositions(positions);
		vertices.setTexCoords(texCoords);
		cachedMesh.setVertexData(vertices);
		cachedMesh.setIndices(indices);
		cachedMesh.addGroups(groups);

		return cachedMesh;
	}

	/**
	 * Copies count elements from the start of source into dest starting at write; dest must have
	 * room for write + count.
	 */
	public void copyFloats(float[] dest, float[] source, int write, int count) {
		int limit = count;
		for (int i = 0; i < limit; ++i) {						
			dest[i + write] = source[i];
		}
	}

	public void copyShorts(short[] dest, short[] source, int write, int count) {
		int limit = count;
		for (int i = 0; i < limit; ++i) {						
			dest[i + write] = source[i];
		}
	}

}
