/*
 * Records which skin position set covers each chosen vertex at construction, then on each
 * computePosition call picks one at random and skins it with the owner's current bone matrices, so
 * emitted positions follow the animated mesh.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

/** A PositionSource that picks random skinned vertex positions of a mesh. */
public class SkinnedMeshEmitter extends PositionSource {
   final Map3D owner;
   private final short[] positionIndices;
   private final SkinPositionSet[] positionSets;

   public SkinnedMeshEmitter(Map3D owner, HashSet usedVertices) {
      this.owner = owner;
      positionIndices = new short[usedVertices.size()];
      positionSets = new SkinPositionSet[usedVertices.size()];
      Iterator iterator = usedVertices.iterator();
      int p = 0;
      while(iterator.hasNext()) {
         int idx = (Short)iterator.next();
         positionIndices[p] = (short)idx;
         positionSets[p] = findPositionSet(positionIndices[p]);
         p++;
      }
      Map3D.log.d("SkinnedMeshEmitter with ", positionIndices.length, " positions");
   }

   /**
    * Linear search over the owner's sets for the one whose inclusive range firstVertex to
    * firstVertex+vertexCount-1 holds the vertex; firstVertex 50 with 10 vertices covers 50 to 59.
    * Returns null when no set covers it.
    */
   private SkinPositionSet findPositionSet(short vertIdx) {
      int sz = owner.skinPositions.size();
      for (int i=0; i<sz; i++) {
         SkinPositionSet set = (SkinPositionSet) owner.skinPositions.get(i);
         int lastValidId = set.firstVertex + set.vertexCount - 1;
         if (set.firstVertex <= vertIdx && vertIdx <= lastValidId) {
            return set;
         }
      }
      Map3D.log.warn("Did not find position set for " + (int) vertIdx);
      return null;
   }

   @Override
   protected void computePosition(Vector3 returnPos) {
      int idx = random.nextInt(positionIndices.length);
      positionSets[idx].skinVertex(owner.boneMatrices, positionIndices[idx], returnPos);
   }
}
