package unnamed;

import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** A range of triangles of a mesh, together with the Shape used to draw them.
 * <p/>
 * A group can be split into several groups so that each part depends on a limited
 * number of bones.
 */
public class SwMeshGroup implements Comparable {
   static final Logger log = new Logger(SwMeshGroup.class);
   public Shape material;
   /** Name of this group. Split groups get the name of the source group plus the triangle range. */
   public String name = "";
   /** Zero-based index of the first triangle in this group. */
   public int firstTriangle;
   /** Zero-based index of the last triangle in this group. */
   public int lastTriangle;
   /** Marks each vertex (by index) that is used in this Group */
   public boolean[] usedVertices;
   /** Maps vertexIndex of this group to indexes in source triangle vertices */
   public short[] compactToGlobal;
   /** Maps global vertexIndex to mesh group vertexIndex, -1 if unused */
   public short[] globalToCompact;
   public FloatBuffer vertexBuffer;

   @Override
   public int compareTo(Object other) {
      return compareTransparency((SwMeshGroup)other);
   }

   public static SwMeshGroup read(DataInputStream in) throws IOException {
      int version = in.readInt();
      if (version != 2) {
         throw new IOException("SwMeshGroup serialization version mismatch");
      }
      SwMeshGroup group = new SwMeshGroup();
      group.name = in.readUTF();
      group.firstTriangle = in.readInt();
      group.lastTriangle = in.readInt();
      int usedVerticesSz = in.readInt();
      // -1 in the stream means no used-vertex array was stored, leaving usedVertices null.
      if (usedVerticesSz != -1) {
         group.usedVertices = new boolean[usedVerticesSz];
         Map3D.readBooleans(in, group.usedVertices);
      }
      group.material = Shape.read(in);
      return group;
   }

   public int getTriangleCount() {
      return lastTriangle + 1 - firstTriangle;
   }

   public void buildIndexMap(boolean[] usedVertices) {
      // Indices are shorts, so more than 32767 vertices would overflow both maps.
      int vertexCount = countTrue(usedVertices);
      // If vertex is used, its index in MeshGroup will be non-negative.
      compactToGlobal = new short[vertexCount];
      globalToCompact = new short[usedVertices.length];
      short currentCompactIdx = 0;
      for (short vertexIdx = 0; vertexIdx < usedVertices.length; vertexIdx++) {
         if (usedVertices[vertexIdx]) {
            globalToCompact[vertexIdx] = currentCompactIdx;
            compactToGlobal[currentCompactIdx] = vertexIdx;
            currentCompactIdx++;
         }
         else {
            globalToCompact[vertexIdx] = -1;
         }
      }
   }

   public void clearIndexMap() {
      compactToGlobal = null;
      globalToCompact = null;
   }

   public static int countTrue(boolean[] arr) {
      int result = 0;
      for (boolean b : arr) {
         if (b)
            result++;
      }
      return result;
   }

   /** Creates the result of combining two equal-sized boolean[] arrays by OR-ing
    * the booleans sharing each index.
    *
    * @param a An array of booleans
    * @param b An array of booleans. Must be the same size as a.
    * @return The result of combining that array.
    */
   public static boolean[] or(boolean[] a, boolean[] b) {
      boolean[] result = new boolean[a.length];
      for (int i=0; i<result.length; i++) {
         result[i] = a[i] || b[i];
      }
      return result;
   }

   /**
    * vertexBones is indexed by vertex; the values read from it are used as indices into
    * usedVertices, so they must be below vertexCount.
    */
   public void markUsedVertices(short[][] vertexBones, short[] globalIndices, int vertexCount) {
      usedVertices = new boolean[vertexCount];
      for (int i = firstTriangle; i <= lastTriangle; i++) {
         int triangleIdx = i * 3;
         short[] bonesA = vertexBones[globalIndices[triangleIdx + 0]];
         short[] bonesB = vertexBones[globalIndices[triangleIdx + 1]];
         short[] bonesC = vertexBones[globalIndices[triangleIdx + 2]];
         for (short boneId : bonesA)
            usedVertices[boneId] = true;
         for (short boneId : bonesB)
            usedVertices[boneId] = true;
         for (short boneId : bonesC)
            usedVertices[boneId] = true;
      }
   }

   public ArrayList<SwMeshGroup> splitByBones(short[][] vertexBones, short[] globalIndices, int vertexCount) {
      long firstTime = SystemClock.uptimeMillis();
      int triangleCount = getTriangleCount();
      BoneTriangle[] triangles = new BoneTriangle[triangleCount];
      // Arrays of triangles with the same bone combination are held as lists in a HashMap.
      // MeshGroups will gather up the smallest set of these that fit together.
      HashMap<String, ArrayList<BoneTriangle>> boneDependencyMap = new HashMap();
      for(int i = this.firstTriangle; i <= lastTriangle; i++) {
         BoneTriangle tri = new BoneTriangle(i, globalIndices, vertexBones);
         triangles[i - this.firstTriangle] = tri;
         String key = tri.getBoneKey();
         ArrayList<BoneTriangle> list = boneDependencyMap.get(key);
         if (list == null) {
            list = new ArrayList<BoneTriangle>(100);
            boneDependencyMap.put(key, list);
         }
         list.add(tri);
      }
      long secondTime = SystemClock.uptimeMillis();
      log.d("Built boneDependencyMap in " + (secondTime - firstTime) + " ms, " + boneDependencyMap.size() + " entries");

      ArrayList<TriBoneSet> triBoneSets = new ArrayList<TriBoneSet>();
      // Greedy packing: each set is seeded with the widest bone group, then takes groups adding
      // the fewest new bones until the 32-bone limit is reached.
      while(boneDependencyMap.size() > 0) {
         TriBoneSet set = new TriBoneSet(32, getTriangleCount());
         triBoneSets.add(set);

         // First add a group with the greatest number of bone influences
         int maxBones = -1;
         String foundMostBonesGroup = null;
         Set<Map.Entry<String, ArrayList<BoneTriangle>>> entries = boneDependencyMap.entrySet();
         for (Map.Entry<String, ArrayList<BoneTriangle>> entry : entries) {
            String key = entry.getKey();
            ArrayList<BoneTriangle> value = entry.getValue();
            // All triangles in one list have the same bones, so the first one stands for the list.
            int num = value.get(0).bones.length;
            if (num > maxBones) {
               maxBones = num;
               foundMostBonesGroup = key;
            }
         }

         // Then loop to add others
         set.addTriangles(boneDependencyMap.get(foundMostBonesGroup));
         boneDependencyMap.remove(foundMostBonesGroup);
         while(boneDependencyMap.size() > 0) {
            Iterator<Map.Entry<String, ArrayList<BoneTriangle>>> iterator = boneDependencyMap.entrySet().iterator();
            int bestKeyNumNewBones = Integer.MAX_VALUE;
            String bestKey = null;
            while(iterator.hasNext()) {
               Map.Entry<String, ArrayList<BoneTriangle>> entry = iterator.next();
               String key = entry.getKey();
               int numNewBones = set.countNewBones(entry.getValue().get(0));
               if (numNewBones < bestKeyNumNewBones) {
                  bestKey = key;
                  bestKeyNumNewBones = numNewBones;
               }
               // Zero new bones cannot be beaten, so the scan stops early.
               if (bestKeyNumNewBones == 0)
                  break;
            }

            // If the next one can fit, add it and keep looping.
            if (set.canFit(boneDependencyMap.get(bestKey))) {
               set.addTriangles(boneDependencyMap.get(bestKey));
               boneDependencyMap.remove(bestKey);
            }
            else {
               break;
            }
         }
      }
      long secondAndAHalfTime = SystemClock.uptimeMillis();
      log.d("Built " + triBoneSets.size() + " triBoneSets in " + (secondAndAHalfTime - secondTime) + " ms");

      ArrayList<SwMeshGroup> Result;
      // null tells the caller to keep this group unsplit; only usedVertices is refreshed.
      if (triBoneSets.size() == 1) {
         // Special case: this mesh can fit wholly in one group
         Result = null;
         markUsedVertices(vertexBones, globalIndices, vertexCount);
      }
      else {
         // If there is only one set, there is no point splitting
         long thirdTime = SystemClock.uptimeMillis();
         Result = new ArrayList<SwMeshGroup>(triBoneSets.size());
         int splitTriOffset = 0;
         for(TriBoneSet set : triBoneSets) {
            SwMeshGroup newGroup = new SwMeshGroup();
            newGroup.material = this.material;
            newGroup.firstTriangle = this.firstTriangle + splitTriOffset;
            newGroup.lastTriangle = newGroup.firstTriangle +  set.triangles.size() - 1;
            newGroup.name = this.name + '_' + newGroup.firstTriangle + '-' + newGroup.lastTriangle;
            // Triangles are rewritten in place in globalIndices in set order, so each new group
            // covers a contiguous range; the original order is lost.
            for (BoneTriangle boneTriangle : set.triangles) {
               int globalTriIdx = this.firstTriangle + splitTriOffset++;
               globalTriIdx *= 3;
               globalIndices[globalTriIdx++] = boneTriangle.vertexA;
               globalIndices[globalTriIdx++] = boneTriangle.vertexB;
               globalIndices[globalTriIdx++] = boneTriangle.vertexC;
            }
            newGroup.markUsedVertices(vertexBones, globalIndices, vertexCount);
            Result.add(newGroup);
         }
         long fourthTime = SystemClock.uptimeMillis();
         log.d("Built split SwMeshGroups in " + (fourthTime - thirdTime) + " ms");
      }
      return Result;
   }

   public int compareTransparency(SwMeshGroup other) {
      boolean thisTransparent = this.material.isTranslucent();
      boolean otherTransparent = other.material.isTranslucent();
      // Opaque sorts before transparent so transparent groups draw last.
      return thisTransparent == otherTransparent ? 0 : thisTransparent ? 1 : -1;
   }

   @Override
   public String toString() {
      return name;
   }
}
