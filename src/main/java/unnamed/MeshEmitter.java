/*
 * Copies the positions of a given set of mesh vertices into a packed xyz array once at
 * construction, then returns a randomly chosen one of them on each computePosition call.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

/** A PositionSource that picks random vertex positions of a mesh. */
public class MeshEmitter extends PositionSource {
   final Map3D owner;
   private final int positionCount;
   private final float[] positions;

   public MeshEmitter(Map3D owner, HashSet usedVertices) {
      this.owner = owner;
      positionCount = usedVertices.size();
      positions = new float[positionCount*3];
      float[] all = owner.data.getPositions();
      Iterator iterator = usedVertices.iterator();
      int p = 0;
      while(iterator.hasNext()) {
         // Each set element is a Short vertex index, and vertex 7 starts at all[21].
         int idx = (Short)iterator.next() * 3;
         positions[p++] = all[idx+0];
         positions[p++] = all[idx+1];
         positions[p++] = all[idx+2];
      }
      Map3D.log.d("MeshEmitter with ", positionCount, " positions");
   }

   @Override
   protected void computePosition(Vector3 returnPos) {
      // Choosing a vertex number first and then scaling by 3 keeps idx on an x component.
      int idx = random.nextInt(positionCount)*3;
      returnPos.x = positions[idx+0];
      returnPos.y = positions[idx+1];
      returnPos.z = positions[idx+2];
   }
}
