/*
 * Turns a polylist tag into triangles: an optional vcount text gives each polygon's vertex count,
 * then the p text is checked against those counts and fanned into triangles through mapVertex. The
 * first text after beginVertexCounts is read as counts and any other text as p, so vcount must
 * come before p. Results go into the inherited indices, positions and texCoords arrays and the
 * parent geometry's running totals, which GeometryElement.buildMesh later reads.
 */
package unnamed;

import org.xml.sax.Attributes;

public class PolyListPrimitive extends Primitive {
	private static Logger log = new Logger(PolyListPrimitive.class);
	public int[] vertexCounts;
	/**
	 * Set by beginVertexCounts and cleared once the next text has been read as counts.
	 */
	public boolean expectingVertexCounts = false;

	public PolyListPrimitive(Attributes atts, ColladaLoader context, GeometryElement parent) {
		super(atts, context, parent);
	}

	@Override
	public void parseTagContents2(String characters) {
		String[] chunks = ColladaLoader.splitWhitespace(characters);
		if (expectingVertexCounts) {
			setVertexCounts(chunks);
			expectingVertexCounts = false;
		} else {
			parsePrimitives(chunks);
		}
	}

	public void beginVertexCounts(Attributes atts) {
		// The vcount text must hold exactly count numbers, checked in setVertexCounts.
		this.vertexCounts = new int[count];
		this.expectingVertexCounts = true;
	}

	protected void setVertexCounts(String[] tokens) {
		if (this.vertexCounts.length != tokens.length) {
			throw new FatalException("Wrong <vcount> length");
		}

		for (int i = 0; i < tokens.length; ++i) {
			this.vertexCounts[i] = Integer.parseInt(tokens[i]);
		}
	}

	protected void parsePrimitives(String[] tokens) {
		if (vertexCounts == null) {
			// without <vcount>, every polygon is a triangle
			vertexCounts = new int[count];
			for (int i = 0; i < vertexCounts.length; ++i) {
				vertexCounts[i] = 3;
			}
		}
		
		// A polygon of n vertices uses n vertex groups and yields n - 2 fan triangles, e.g. counts
		// 3 and 4 give 7 groups and 3 triangles.
		int indexCount = 0;
		int triangleCount = 0;
		for (int count : vertexCounts) {
			indexCount += count;
			triangleCount += count - 2;
		}

		// Each vertex takes inputCount numbers, one per input, so p must hold inputCount *
		// indexCount tokens.
		if (inputCount * indexCount != tokens.length) {
			throw new FatalException("Wrong <p> length");
		}
		
		int[] p = new int[tokens.length];
		for (int i = 0; i < tokens.length; ++i) {
			p[i] = Integer.parseInt(tokens[i]);
		}


		// Without a texture-coordinate input no mesh group is made, so buildMesh skips this
		// primitive and the geometry totals stay unchanged.
		if (texCoordInput == null) {
			log.warn("texCoordBinding == null for " + geometry.name + ", skipping");
		} else {
			resolveSources();
			int q = vertexInput.offset;
			int n = normalInput.offset;
			int t = texCoordInput.offset;
			
			meshGroup = new SwMeshGroup();
			meshGroup.name = "<triangles " + materialName + ">";
			meshGroup.material = null;
			// Triangle numbering continues after triangles already counted by earlier primitives
			// of the same geometry.
			meshGroup.firstTriangle = geometry.triangleCount;
			meshGroup.lastTriangle = meshGroup.firstTriangle + triangleCount - 1;

			indices = new short[triangleCount * 3];

			loader.clearIndices();

			positions = new float[triangleCount * 3 * 3];
			texCoords = new float[triangleCount * 3 * 2];
			mappedVertices = 0;
			int triangleIndexWriteIndex = 0;

			int indexReadIndex = 0;
			// The first vertex a stays fixed while b advances, so vertices 0 to 4 give triangles
			// (0,1,2), (0,2,3) and (0,3,4).
			for (int size : vertexCounts) {
				int posIndex0 = p[indexReadIndex + q];
				int texIndex0 = p[indexReadIndex + t];
				// Steps over one vertex's whole group of inputCount numbers, reading position and
				// texture indices at offsets q and t.
				indexReadIndex += inputCount;
				int posIndex1 = p[indexReadIndex + q];
				int texIndex1 = p[indexReadIndex + t];
				indexReadIndex += inputCount;

				int a = mapVertex(posIndex0, texIndex0);				
				int b = mapVertex(posIndex1, texIndex1);
				// triangle fan (a, b, c): start on third vertex
				for (int i = 3; i <= size; ++i) {
					int posIndex = p[indexReadIndex + q];
					int texIndex = p[indexReadIndex + t];
					indexReadIndex += inputCount;

					int c = mapVertex(posIndex, texIndex);
					int index = triangleIndexWriteIndex * 3;
					// Mapped vertex numbers are stored as short, so they must stay within the
					// short range.
					indices[index + 0] = (short)a;
					indices[index + 1] = (short)b;
					indices[index + 2] = (short)c;
					triangleIndexWriteIndex++;
					b = c;
				}
			}
			
			// The totals grow only after the whole list is mapped; buildMesh sizes its buffers
			// from them.
			geometry.triangleCount += triangleCount;
			geometry.vertexCount += mappedVertices;
		}		
	}
}
