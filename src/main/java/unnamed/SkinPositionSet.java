/*
 * Stores the bind-pose positions, optional normals and per-vertex bone indices and weights for a
 * contiguous run of vertices, read from a versioned stream, and blends them through bone matrices.
 * skin writes every vertex of the run into output arrays and sends one-influence runs to a plain
 * matrix transform path, while skinVertex computes a single vertex by its global index. Bone data
 * is vertex-major: vertex v's influences occupy slots v*influenceCount through
 * v*influenceCount+influenceCount-1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Holds positions, optional normals and bone influences for a range of skinned vertices.
 * <p/>
 * The influenceCount property indicates the number of bone influences on each vertex.
 */
public final class SkinPositionSet {
   public final int influenceCount;
   /**
    * Global index of the first vertex in the run; skinVertex subtracts it to reach local data.
    */
   public final int firstVertex;
   public final int vertexCount;
   public final boolean hasNormals;
   public float[] positions;
   public float[] normals;
   public short[] boneIndices;
   public float[] boneWeights;
   public int cursor;

   public SkinPositionSet(int vertexCount, int influenceCount, int firstVertex, int bufferId, boolean hasNormals) {
      this.influenceCount = influenceCount;
      this.firstVertex = firstVertex;
      this.vertexCount = vertexCount;
      this.hasNormals = hasNormals;
      positions = new float[3 * vertexCount];
      if (hasNormals)
         normals = new float[3 * vertexCount];
      // With 100 vertices and 4 influences, both bone arrays hold 400 entries.
      boneIndices = new short[vertexCount * influenceCount];
      boneWeights = new float[vertexCount * influenceCount];
      this.cursor = 0;
   }

   public static SkinPositionSet read(DataInputStream in, BoneReader boneReader, int localId, int bufferId) throws IOException {
      // Fields come in a fixed order: influence count, vertex count, a normals flag stored as an
      // int equal to 1, then positions, normals if flagged, bone indices and weights, so the read
      // calls must keep this sequence.
      int version = in.readInt();
      if (version != 3) {
         throw new IOException("SkinPositionSet serialization version mismatch");
      }
      int influenceCount = in.readInt();
      int vertexCount = in.readInt();
      boolean hasNormals = in.readInt() == 1;
      // localId becomes firstVertex.
      SkinPositionSet set = new SkinPositionSet(vertexCount, influenceCount, localId, bufferId, hasNormals);
      boneReader.readFloats(in, set.positions);
      if (hasNormals)
         boneReader.readFloats(in, set.normals);
      boneReader.readShorts(in, set.boneIndices);
      boneReader.readFloats(in, set.boneWeights);
      return set;
   }


   /** Computes skinned vertex and normal values for all vertices of this set.
    *
    * @param boneMatrices  Array of bone matrices to be used in skinning
    * @param vertOut       Vertex output array
    * @param normOut       Normal output array (may be null if there are no normals)
    * @param normOutStart  Start of data in vertOut and normOut to write data for this set
    * @param add           If true, sets with a single influence leave the output untouched;
    *                      other sets always store their results.
    */
   public void skin(SwMatrix[] boneMatrices, float[] vertOut, float[] normOut,
                    int normOutStart, boolean add) {
      if (influenceCount == 1) {
         skinSingleBone(boneMatrices, vertOut, normOut, normOutStart, add);
         return;
      }
      if (hasNormals) {
         // This cursor is loop-local and separate from the field; it walks the bone arrays in step
         // with the vertices, advancing influenceCount slots per vertex.
         for (int vertIn = 0, cursor = 0, endPositions = positions.length; vertIn < endPositions; vertIn += 3) {
            float vX = 0, vY = 0, vZ = 0;
            float nX = 0, nY = 0, nZ = 0;
            for (int i=0; i<influenceCount; i++) {
               SwMatrix m = boneMatrices[boneIndices[cursor]];
               float weight = boneWeights[cursor++];
               // vertices
               float x = positions[vertIn];
               float y = positions[vertIn+1];
               float z = positions[vertIn+2];
               // Column-major 4x4 transform of a point, where elements 12 to 14 add the
               // translation.
               float rX = m.values[0] * x + m.values[4] * y + m.values[8] * z + m.values[12];
               float rY = m.values[1] * x + m.values[5] * y + m.values[9] * z + m.values[13];
               float rZ = m.values[2] * x + m.values[6] * y + m.values[10] * z + m.values[14];
               // Each influence adds its transformed point scaled by its weight; weights 0.75 and
               // 0.25 give three quarters of the first bone's result plus a quarter of the
               // second's.
               vX += rX * weight;
               vY += rY * weight;
               vZ += rZ * weight;
               // normals
               x = normals[vertIn];
               y = normals[vertIn + 1];
               z = normals[vertIn + 2];
               // Normals use only the 3x3 part and leave out translation because they are
               // directions.
               rX = m.values[0] * x + m.values[4] * y + m.values[8] * z;
               rY = m.values[1] * x + m.values[5] * y + m.values[9] * z;
               rZ = m.values[2] * x + m.values[6] * y + m.values[10] * z;
               nX += rX * weight;
               nY += rY * weight;
               nZ += rZ * weight;
            }
            vertOut[normOutStart] = vX;
            vertOut[normOutStart + 1] = vY;
            vertOut[normOutStart + 2] = vZ;
            // The blended normal is rescaled to unit length, since a weighted sum of unit vectors
            // is generally shorter.
            float invLen = 1f / (float) Math.sqrt(nX * nX + nY * nY + nZ * nZ);
            normOut[normOutStart] = nX * invLen;
            normOut[normOutStart+1] = nY * invLen;
            normOut[normOutStart+2] = nZ * invLen;
            // Both outputs advance together, so vertOut and normOut share the same offset.
            normOutStart += 3;
         }
      } else { //! hasNormals
         // Same blending without normals; normOut is not touched here and may be null.
         for (int vertIn = 0, cursor = 0, endPositions = positions.length; vertIn < endPositions; vertIn += 3) {
            float vX = 0, vY = 0, vZ = 0;
            for (int i=0; i<influenceCount; i++) {
               SwMatrix m = boneMatrices[boneIndices[cursor]];
               float weight = boneWeights[cursor++];
               float x = positions[vertIn];
               float y = positions[vertIn+1];
               float z = positions[vertIn+2];
               float rX = m.values[0] * x + m.values[4] * y + m.values[8] * z + m.values[12];
               float rY = m.values[1] * x + m.values[5] * y + m.values[9] * z + m.values[13];
               float rZ = m.values[2] * x + m.values[6] * y + m.values[10] * z + m.values[14];
               vX += rX * weight;
               vY += rY * weight;
               vZ += rZ * weight;
            }
            vertOut[normOutStart] = vX;
            vertOut[normOutStart + 1] = vY;
            vertOut[normOutStart + 2] = vZ;
            normOutStart += 3;
         }
      }
   }

   private void skinSingleBone(SwMatrix[] boneMatrices, float[] vertOut, float[] normOut,
                               int normOutStart, boolean add) {
      // With one influence no weight is applied, and index i moves one slot per vertex.
      if (!add) {
         for (int vertIn = 0, i=0, endPositions = positions.length; vertIn < endPositions; vertIn += 3, normOutStart += 3) {
            SwMatrix m = boneMatrices[boneIndices[i++]];
            m.transformPoints(positions, vertIn, vertOut, normOutStart);
            if (hasNormals)
               m.transformDirections(normals, vertIn, normOut, normOutStart);
         }
      }
   }

   /**
    * vertIndex is global: for firstVertex 100 and vertIndex 103, position data starts at 9 and
    * bone slots at 3*influenceCount.
    */
   public void skinVertex(SwMatrix[] boneMatrices, int vertIndex, Vector3 vertOut) {
      // Scratch buffer for one transformed point, reused across influences.
      float[] rx = new float[3];
      int vertIn = (vertIndex - firstVertex) * 3;
      int i = (vertIndex - firstVertex) * influenceCount;
      // The output is cleared before the weighted sum is accumulated into it.
      vertOut.x = vertOut.y = vertOut.z = 0;
      for (int pn=0; pn<influenceCount; pn++) {
         SwMatrix m = boneMatrices[boneIndices[i]];
         float weight = boneWeights[i++];
         m.transformPoints(positions, vertIn, rx, 0);
         vertOut.x += rx[0] * weight;
         vertOut.y += rx[1] * weight;
         vertOut.z += rx[2] * weight;
      }
   }
}
