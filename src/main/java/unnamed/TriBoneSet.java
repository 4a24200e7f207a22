/*
 * Accumulates triangles into one bucket while tracking the distinct bones they reference, up to
 * maxBones, so a caller can test whether another same-bone triangle list still fits before adding
 * it.
 */
package unnamed;

import java.util.ArrayList;

final class TriBoneSet {
   private short[] bones;
   private int boneCount = 0;
   private int maxBones;
   public ArrayList<BoneTriangle> triangles;

   public TriBoneSet(int maxBones, int maxTris) {
      this.maxBones = maxBones;
      this.bones = new short[maxBones];
      this.triangles = new ArrayList<BoneTriangle>(maxTris);
   }

   public void addTriangle(BoneTriangle boneTri) {
      for (short bone : boneTri.bones) {
         if (!hasBone(bone))
            addBone(bone);
      }
      triangles.add(boneTri);
   }

   public void addTriangles(ArrayList<BoneTriangle> boneTriangles) {
      for (BoneTriangle tri : boneTriangles)
         addTriangle(tri);
   }

   /** Returns true if the list of triangles with the same bone dependencies
    * can fit into this bone set.
    */
   public boolean canFit(ArrayList<BoneTriangle> boneTriangles) {
      // Checking only the first triangle relies on every list entry sharing its bone set; 28 held
      // bones plus 4 new ones fits a cap of 32.
      return countNewBones(boneTriangles.get(0)) + this.boneCount <= this.maxBones;
   }

   private void addBone(short bone) {
      if (boneCount >= maxBones)
         SwMeshGroup.log.error("Too many bones");
      bones[boneCount++] = bone;
   }

   /**
    * Linear scan over the filled prefix of bones.
    */
   public boolean hasBone(short bone) {
      for (int i=0; i<boneCount; i++)
         if (bones[i] == bone)
            return true;
      return false;
   }

   public int countNewBones(BoneTriangle boneTriangle) {
      int result = 0;
      for(short bone : boneTriangle.bones) {
         if (!hasBone(bone))
            result++;
      }
      return result;
   }
}
