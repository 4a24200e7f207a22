/*
 * Handles a polygons tag whose every p text is exactly one triangle. The constructor sizes the
 * buffers and mesh group for count triangles, each p text maps its three vertices and writes one
 * triangle at triangleWriteIndex, and finish adds the totals to the parent geometry.
 */
package unnamed;

import org.xml.sax.Attributes;

public class PolygonsPrimitive extends Primitive {
	private static Logger log = new Logger(PolygonsPrimitive.class);

	/**
	 * Triangles written so far; each p text advances it by one, so no more than count p texts fit.
	 */
	public int triangleWriteIndex;

	public PolygonsPrimitive(Attributes atts, ColladaLoader context, GeometryElement parent) {
		super(atts, context, parent);

		// Each p must be one triangle, so buffers are sized for count triangles at
		// construction.
		meshGroup = new SwMeshGroup();
		meshGroup.name = "<polygons " + materialName + ">";
		meshGroup.material = null;
		// Numbering starts from the parent's triangle total as it stands when this tag is
		// constructed.
		meshGroup.firstTriangle = parent.triangleCount;
		meshGroup.lastTriangle = meshGroup.firstTriangle + count - 1;

		indices = new short[count * 3];

		context.clearIndices();

		positions = new float[count * 3 * 3];
		texCoords = new float[count * 3 * 2];
		mappedVertices = 0;
		triangleWriteIndex = 0;
	}

	@Override
	public void parseTagContents2(String characters) {
		String[] chunks = ColladaLoader.splitWhitespace(characters);
		// Integer division: with 3 inputs any token count from 9 to 11 passes, and only the first
		// three vertex groups are read.
		if (chunks.length / inputCount != 3) {
			throw new FatalException("<polygon> tag only supported for 3 vertices");
		}

		int[] p = new int[chunks.length];
		for (int i = 0; i < chunks.length; ++i) {
			p[i] = Integer.parseInt(chunks[i]);
		}

		resolveSources();
		int q = vertexInput.offset;
		int n = normalInput.offset;
		int t = texCoordInput.offset;
		
		// Vertices 0 and 1 are read here, then the loop's single pass reads vertex 2 and writes
		// triangle (a, b, c).
		int index = 0;
		int posIndex0 = p[index + q];
		int texIndex0 = p[index + t];
		index += inputCount;
		int posIndex1 = p[index + q];
		int texIndex1 = p[index + t];
		index += inputCount;

		int a = mapVertex(posIndex0, texIndex0);				
		int b = mapVertex(posIndex1, texIndex1);
		// triangle fan (a, b, c): start on third vertex
		for (int i = 3; i <= 3; ++i) {
			int posIndex = p[index + q];
			int texIndex = p[index + t];
			index += inputCount;

			int c = mapVertex(posIndex, texIndex);
			int indexWriteIndex = triangleWriteIndex * 3;
			indices[indexWriteIndex + 0] = (short)a;
			indices[indexWriteIndex + 1] = (short)b;
			indices[indexWriteIndex + 2] = (short)c;
			triangleWriteIndex++;
			b = c;
		}
	}

	@Override
	public void finish() {
		// Adds count triangles, matching the range given to the mesh group in the constructor.
		geometry.triangleCount += count;
		geometry.vertexCount += mappedVertices;
	}
}
