/*
 * Captures one triangle's three vertex indices and the sorted set of distinct bones influencing
 * any of its vertices, so triangles can be grouped by identical bone sets through the string key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

final class BoneTriangle {
   short vertexA, vertexB, vertexC;
   short[] bones;

   public BoneTriangle(int triIdx, short[] globalIndices, short[][] vertexBones) {
      // Triangles are stored as consecutive index triples, so triangle 4 reads globalIndices[12]
      // to globalIndices[14].
      int idx = triIdx * 3;
      vertexA = globalIndices[idx+0];
      vertexB = globalIndices[idx+1];
      vertexC = globalIndices[idx+2];
      short[] bonesA = vertexBones[vertexA];
      short[] bonesB = vertexBones[vertexB];
      short[] bonesC = vertexBones[vertexC];

      ArrayList<Short> tempBones = new ArrayList<Short>();
      addUniqueBones(bonesA, tempBones);
      addUniqueBones(bonesB, tempBones);
      addUniqueBones(bonesC, tempBones);
      bones = new short[tempBones.size()];
      for (int i=0, sz=bones.length; i<sz; i++)
         bones[i] = tempBones.get(i);
      // Sorting makes the key independent of vertex order: bones {5,2} and {2,5} both give "2 5 ".
      Arrays.sort(bones);
   }

   private void addUniqueBones(short[] srcBones, ArrayList<Short> destList) {
      for (short bone : srcBones) {
         if(!destList.contains(bone))
            destList.add(bone);
      }
   }

   final String getBoneKey() {
      StringBuilder key = new StringBuilder();
      for(short bone : bones)
         key.append(bone).append(' ');
      return key.toString();
   }
}
