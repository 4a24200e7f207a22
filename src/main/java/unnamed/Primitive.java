/*
 * Holds one COLLADA primitive's inputs by semantic and maps each position/texcoord index pair to a
 * slot in a vertex table shared through the loader, copying the source data into positions and
 * texCoords. ColladaHandler feeds readInput and calls finish at the closing tag; mapVertex reads
 * the sources that resolveSources sets.
 */
package unnamed;

import org.xml.sax.Attributes;

public class Primitive
	extends ColladaElement
{
	private static Logger log = new Logger(Primitive.class);

	public InputElement vertexInput;
	public InputElement normalInput;
	public InputElement texCoordInput;
	public int count;
	public String materialName;

	public short[] indices;
	public float[] positions, texCoords;
	protected int inputCount = 0;
	protected SourceElement positionSource, normalSource, texCoordSource;
	private boolean resolved = false;
	protected ColladaLoader loader;
	public int mappedVertices;
	protected GeometryElement geometry;
	public SwMeshGroup meshGroup;


	public Primitive (Attributes attr, ColladaLoader _loader, GeometryElement _geometry)
	{
		super(attr, _loader);

		loader = _loader;
		geometry = _geometry;
		materialName = attr.getValue("material");
		count = Integer.parseInt(attr.getValue("count"));
	}
	
	public void readInput(Attributes attr)
	{
		InputElement input = new InputElement(attr, loader);
		if (input.semantic.equals("VERTEX")) {
			vertexInput = input;
		} else if (input.semantic.equals("NORMAL")) {
			normalInput = input;
		} else if (input.semantic.equals("TEXCOORD")) {
			texCoordInput = input;
		}

		inputCount++;
	}

	protected final void resolveSources ()
	{
		if (!resolved) {
			resolved = true;
			// Runs only once. It needs vertex, normal and texcoord inputs, and the vertex input
			// must lead to a VerticesElement.
			positionSource = (SourceElement) ((VerticesElement) vertexInput.getSourceElement()).positionInput.getSourceElement();
			normalSource = (SourceElement) (normalInput.getSourceElement());
			texCoordSource = (SourceElement) (texCoordInput.getSourceElement());
		}
	}

	public void finish ()
	{

	}

	protected int mapVertex (int vp, int vt)
	{
		int v;
		// For vp=4 and vt=7 the key is "4/7". A pair that was already mapped reuses its slot and
		// copies nothing.
		String indexStr = (vp + "/" + vt);
		int idx = loader.findIndex(indexStr);

		if (idx == -1) {
			idx = loader.getOrAddIndex(indexStr);

			{
				float[] d = positionSource.floatArray.values;
				// With stride 3 and vp=4, reading starts at value 12. positions and texCoords must
				// already have room at idx.
				int i = vp * positionSource.stride;
				positions[idx * 3] = d[i];
				positions[idx * 3 + 1] = d[i + 1];
				positions[idx * 3 + 2] = d[i + 2];

				d = texCoordSource.floatArray.values;
				i = vt * texCoordSource.stride;

				texCoords[idx * 2] = d[i];
				texCoords[idx * 2 + 1] = 1 - d[i + 1];	// flip Y for OpenGL
			}


			mappedVertices++;
			// Only pairs first mapped by this primitive are counted, and that count may not exceed
			// 32767.
			if (mappedVertices > Short.MAX_VALUE) {
				throw new FatalException("nMappedVertices > 0x7FFF");
			}

			v = idx + geometry.vertexCount;

		} else {
			v = idx + geometry.vertexCount;
		}

		return v;
	}
}
