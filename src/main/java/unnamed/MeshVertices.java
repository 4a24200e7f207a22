package unnamed;

import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class MeshVertices {
	
	private static Logger log = new Logger(MeshVertices.class);

	public static MeshVertices read(DataInputStream dis, BoneReader boneReader) throws IOException {
		// The stream must start with format version 2; any other value aborts before anything is
		// allocated.
		if (dis.readInt() != 2) throw new IOException("SwMeshVertices serialization version mismatch");
		int vertexCount = dis.readInt();
		// Flags are stored as ints, and only the value 1 counts as true.
		boolean hasExtra = dis.readInt() == 1;
		// This flag becomes the constructor's interleaved argument, so true means three separate
		// buffers.
		boolean useOneBuffer = dis.readInt() == 1;

		MeshVertices vertices = new MeshVertices(vertexCount, hasExtra, useOneBuffer);

		// With one shared buffer, positionStride already covers the tex coords and extras, so this
		// single read fills every attribute.
		float[] positionData = new float[vertices.positionStride * vertexCount];
		boneReader.readFloats(dis, positionData);
		((Buffer) vertices.positionBuffer).position(0);
		vertices.positionBuffer.put(positionData);
		// Tex coords and extras are read on their own only when each attribute has its own buffer.
		if (useOneBuffer) {
			float[] texData = new float[vertices.texStride * vertexCount];
			boneReader.readFloats(dis, texData);
			((Buffer) vertices.texBuffer).position(0);
			vertices.texBuffer.put(texData);

			if (hasExtra) {
				float[] extraData = new float[vertices.extraStride * vertexCount];
				boneReader.readFloats(dis, extraData);
				((Buffer) vertices.extraBuffer).position(0);
				vertices.extraBuffer.put(extraData);
			}
		}
		// Bounds come from the stream as stored and are not recomputed from the positions.
		vertices.minBounds.readFrom(dis);
		vertices.maxBounds.readFrom(dis);
		vertices.bounds.midpoint(vertices.minBounds, vertices.maxBounds);
		// Everything counts as set after reading, but extras only if the mesh has them.
		vertices.positionsSet = true;
		vertices.texCoordsSet = true;
		vertices.extrasSet = hasExtra;
		return vertices;
	}

	public final int vertexCount;
	public final boolean hasExtra;
	/**
	 * True means each attribute has its own tightly packed buffer. False means one buffer holds
	 * all attributes per vertex, which reverses the usual meaning of the word.
	 */
	public final boolean interleaved;

	private final int positionStride;
	public final int positionStrideBytes;
	public final int positionOffset;

	private final int texStride;
	public final int texStrideBytes;
	private final int extraStride;
	public final int extraStrideBytes;
	public final int texOffset;
	public final int extraOffset;

	private FloatBuffer positionBuffer;
	private FloatBuffer texBuffer;
	private FloatBuffer extraBuffer;
	private final int totalBytes;

	private final Vector3 minBounds = new Vector3();
	private final Vector3 maxBounds = new Vector3();
	private final Vector3 bounds = new Vector3();

	/**
	 * Create a mesh containing {@code vertexCount} blank vertices.
	 * 
	 * @param vertexCount
	 *            The number of vertices in the mesh; vertices require more
	 *            space if hasExtra is true.
	 * @param hasExtra
	 *            Whether each vertex carries three extra values.
	 */
	public MeshVertices(int vertexCount, boolean hasExtra, boolean interleaved) {
		// Indices are shorts, so vertices past Short.MAX_VALUE cannot be addressed. This only
		// logs; the mesh is still built.
		if (vertexCount > Short.MAX_VALUE) log.severe("too many vertices to reference with short indices");
		this.vertexCount = vertexCount;
		this.hasExtra = hasExtra;
		this.interleaved = interleaved;

		// interleaved set: separate buffers, positions [xyz], tex [uv], extras [e0 e1 e2]
		// otherwise one shared buffer: [xyz uv] or [xyz uv e0 e1 e2]
		positionStride = this.interleaved ? 3 : hasExtra ? 8 : 5;
		positionStrideBytes = positionStride * 4;
		positionOffset = 0;

		// In the shared layout every attribute steps by the full vertex size, for example 8 floats
		// (32 bytes) when extras are present.
		texStride = this.interleaved ? 2 : positionStride;
		texStrideBytes = texStride * 4;
		extraStride = this.interleaved ? 3 : positionStride;
		extraStrideBytes = extraStride * 4;
		texOffset = this.interleaved ? 0 : 3;
		// With separate buffers the extras start at 0. In the shared layout they sit right after
		// xyz uv, at float 5. Without extras the offset is Integer.MIN_VALUE, so any use fails
		// fast.
		extraOffset = hasExtra ? (this.interleaved ? 0 : texOffset + 2) : Integer.MIN_VALUE;

		ByteBuffer buffer = ByteBuffer.allocateDirect(vertexCount * positionStrideBytes);
		buffer.order(ByteOrder.nativeOrder());
		positionBuffer = buffer.asFloatBuffer();
		int posBytes = buffer.capacity();

		int texBytes = 0;
		if (this.interleaved) {
			buffer = ByteBuffer.allocateDirect(vertexCount * texStrideBytes);
			buffer.order(ByteOrder.nativeOrder());
			texBuffer = buffer.asFloatBuffer();
			texBytes = buffer.capacity();
		} else {
			// The duplicate shares memory with the position buffer but keeps its own position, so
			// texOffset can be applied independently.
			texBuffer = positionBuffer.duplicate();
		}

		int extraBytes = 0;
		if (hasExtra) {
			if (this.interleaved) {
				buffer = ByteBuffer.allocateDirect(vertexCount * extraStrideBytes);
				buffer.order(ByteOrder.nativeOrder());
				extraBuffer = buffer.asFloatBuffer();
				extraBytes = buffer.capacity();
			} else {
				extraBuffer = positionBuffer.duplicate();
			}
		}
		// Only separately allocated buffers add to the total; shared duplicates count 0 extra
		// bytes.
		totalBytes = posBytes + texBytes + extraBytes;
		resetPositions();
	}

	/**
	 * Puts each buffer at the first float of its attribute. The put and get calls elsewhere move
	 * these positions, so call this before handing the buffers to GL.
	 */
	public void resetPositions() {
		((Buffer) positionBuffer).position(positionOffset);
		((Buffer) texBuffer).position(texOffset);
		if (hasExtra) ((Buffer) extraBuffer).position(extraOffset);
	}

	/**
	 * Retrieve all vertex positions.
	 */
	public float[] getPositions() {
		// The result is always packed as 3 floats per vertex, whatever the storage layout.
		float[] positions = new float[vertexCount * 3];
		FloatBuffer posBuf = getPositionBuffer();
		for (int v = 0; v < vertexCount; v++) {
			((Buffer) posBuf).position(positionOffset + positionStride * v);
			posBuf.get(positions, v * 3, 3);
		}
		((Buffer) posBuf).position(0);
		return positions;
	}

	/**
	 * Retrieve the buffer in which position data is stored. You should know
	 * what you're doing before using this method.
	 */
	public FloatBuffer getPositionBuffer() {
		return positionBuffer;
	}

	/**
	 * Retrieve the buffer in which the texture coordinates data is stored. You
	 * should know what you're doing before using this method.
	 */
	public FloatBuffer getTexBuffer() {
		return texBuffer;
	}

	/**
	 * Retrieve the buffer in which the extra per-vertex values are stored. You
	 * should know what you're doing before using this method.
	 */
	public FloatBuffer getExtraBuffer() {
		return extraBuffer;
	}

	/**
	 * Copy the provided position data and recompute the bounding box.
	 * 
	 * @param positions
	 *            An array with size equal to {@code VertexCount * 3}.
	 */
	public void setPositions(float[] positions) {
		float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
		float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
		// Separate buffers are packed, so one bulk put is enough. The shared layout must be
		// written vertex by vertex to avoid overwriting uv and extras.
		if (interleaved) {
			((Buffer) positionBuffer).position(positionOffset);
			positionBuffer.put(positions, 0, positions.length);
		} else {
			for (int v = 0; v < vertexCount; v++) {
				((Buffer) positionBuffer).position(positionOffset + positionStride * v);
				positionBuffer.put(positions, v * 3, 3);
			}
		}
		// Assumes the length is a multiple of 3. An empty array leaves the min bounds at +infinity
		// and the max bounds at -infinity.
		for (int i = 0, len = positions.length; i < len;) {
			float x = positions[i++];
			if (x < minX) minX = x;
			if (x > maxX) maxX = x;

			float y = positions[i++];
			if (y < minY) minY = y;
			if (y > maxY) maxY = y;

			float z = positions[i++];
			if (z < minZ) minZ = z;
			if (z > maxZ) maxZ = z;
		}
		minBounds.x = minX;
		minBounds.y = minY;
		minBounds.z = minZ;
		maxBounds.x = maxX;
		maxBounds.y = maxY;
		maxBounds.z = maxZ;
		bounds.midpoint(minBounds, maxBounds);
		positionsSet = true;
	}

	private boolean positionsSet = false;
	private boolean texCoordsSet = false;
	private boolean extrasSet = false;

	/**
	 * Copy texture coordinates into the mesh.
	 * 
	 * @param texCoords
	 *            Must be of length [{@code vertexCount} * 2]
	 */
	public void setTexCoords(float[] texCoords) {
		// Same layouts as setPositions: bulk copy when packed, stride steps when shared.
		if (interleaved) {
			((Buffer) texBuffer).position(texOffset);
			texBuffer.put(texCoords, 0, texCoords.length);
		} else {
			for (int v = 0; v < vertexCount; v++) {
				((Buffer) texBuffer).position(texOffset + texStride * v);
				texBuffer.put(texCoords, v * 2, 2);
			}
		}
		texCoordsSet = true;
	}

	/**
	 * Copy the extra per-vertex values into the mesh. This should not be used
	 * for meshes created with hasExtra false.
	 * 
	 * @param extras
	 *            Three values per vertex, of length [{@code vertexCount} * 3]
	 */
	public void setExtras(float[] extras) {
		if (interleaved) {
			((Buffer) extraBuffer).position(extraOffset);
			extraBuffer.put(extras, 0, extras.length);
		} else {
			for (int v = 0; v < vertexCount; v++) {
				((Buffer) extraBuffer).position(extraOffset + extraStride * v);
				extraBuffer.put(extras, v * 3, 3);
			}
		}
		extrasSet = true;
	}

	public void copyMinBoundsTo(Vector3 dest) {
		dest.copyFrom(minBounds);
	}

	public void copyMaxBoundsTo(Vector3 dest) {
		dest.copyFrom(maxBounds);
	}

	public void copyBoundsTo(Vector3 dest) {
		dest.copyFrom(bounds);
	}

	/**
	 * Upload a number of vertex positions already set up in the copy.
	 */
	public void setPositionRange(float[] data, int fromVertex, int count) {
		// data holds 3 floats per vertex; the buffer steps by the layout's stride.
		for (int v = fromVertex; v < fromVertex + count; v++) {
			((Buffer) positionBuffer).position(positionOffset + positionStride * v);
			positionBuffer.put(data, v * 3, 3);
		}
	}

	public void setExtraRange(float[] data, int fromVertex, int count) {
		for (int v = fromVertex; v < fromVertex + count; v++) {
			((Buffer) extraBuffer).position(extraOffset + extraStride * v);
			extraBuffer.put(data, v * 3, 3);
		}
	}

	/**
	 * Move vertex data around to match the provided indices.
	 * 
	 * @param reorderMap
	 *            For each destination vertex, the index of its source vertex.
	 */
	public void reorder(short[] reorderMap) {
		// The timestamp is discarded.
		SystemClock.uptimeMillis();

		// With a shared buffer these two arrays hold every attribute. The tex and extra loops
		// below then reuse them, and a single put at the end writes the result.
		float[] oldBuffer = new float[vertexCount * positionStride];
		float[] newBuffer = new float[vertexCount * positionStride];
		((Buffer) positionBuffer).position(positionOffset);
		positionBuffer.get(oldBuffer, 0, vertexCount * positionStride);
		for (int v = 0; v < vertexCount; v++) {
			// reorderMap[v] names the source vertex for destination v. Values must lie in
			// 0..vertexCount-1, or the array access throws.
			int srcPos = positionOffset + reorderMap[v] * positionStride;
			int dstPos = positionOffset + v * positionStride;
			newBuffer[dstPos++] = oldBuffer[srcPos++];
			newBuffer[dstPos++] = oldBuffer[srcPos++];
			newBuffer[dstPos++] = oldBuffer[srcPos++];
		}
		// With separate buffers, positions are written back now and the arrays are swapped for the
		// tex data.
		if (interleaved) {
			((Buffer) positionBuffer).position(positionOffset);
			positionBuffer.put(newBuffer, 0, vertexCount * positionStride);
			oldBuffer = new float[vertexCount * texStride];
			newBuffer = new float[vertexCount * texStride];
			((Buffer) texBuffer).position(texOffset);
			texBuffer.get(oldBuffer, 0, vertexCount * texStride);
		}

		for (int v = 0; v < vertexCount; v++) {
			int srcPos = texOffset + reorderMap[v] * texStride;
			int dstPos = texOffset + v * texStride;
			newBuffer[dstPos++] = oldBuffer[srcPos++];
			newBuffer[dstPos++] = oldBuffer[srcPos++];
		}

		if (interleaved) {
			((Buffer) texBuffer).position(texOffset);
			texBuffer.put(newBuffer, 0, vertexCount * texStride);

			// Extras get fresh arrays only when they exist; otherwise the tex arrays stay in place
			// but are not used again.
			if (hasExtra) {
				oldBuffer = new float[vertexCount * extraStride];
				newBuffer = new float[vertexCount * extraStride];
				((Buffer) extraBuffer).position(extraOffset);
				extraBuffer.get(oldBuffer, 0, vertexCount * extraStride);
			}
		}

		if (hasExtra) {
			for (int v = 0; v < vertexCount; v++) {
				int srcPos = extraOffset + reorderMap[v] * extraStride;
				int dstPos = extraOffset + v * extraStride;
				newBuffer[dstPos++] = oldBuffer[srcPos++];
				newBuffer[dstPos++] = oldBuffer[srcPos++];
				newBuffer[dstPos++] = oldBuffer[srcPos++];
			}
		}

		if (interleaved) {
			if (hasExtra) {
				((Buffer) extraBuffer).position(extraOffset);
				extraBuffer.put(newBuffer, 0, vertexCount * extraStride);
			}
		} else {
			((Buffer) positionBuffer).position(positionOffset);
			positionBuffer.put(newBuffer, 0, vertexCount * positionStride);
		}
	}
}
