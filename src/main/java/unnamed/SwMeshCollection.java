package unnamed;

import java.util.AbstractSet;
import java.util.ArrayList;

/**
 * Holds a list of mesh groups together with the Shape each of them is drawn with.
 */
public class SwMeshCollection {
   /**
    * Both lists are index-aligned: materials.get(i) is the material of meshGroups.get(i) as it was
    * at construction; later changes to a group's material are not reflected.
    */
   public final ArrayList<SwMeshGroup> meshGroups;
   public final ArrayList<Shape> materials;

   public SwMeshCollection(ArrayList<SwMeshGroup> meshGroups) {
      this.meshGroups = meshGroups;
      materials = new ArrayList<Shape>(meshGroups.size());
      int sz = meshGroups.size();
      for (int i=0; i<sz; i++) {
         materials.add(meshGroups.get(i).material);
      }
   }

   public void addMaterials(AbstractSet<Shape> allMaterials) {
      // Duplicates collapse here because the target is a set, so shared materials are counted
      // once.
      allMaterials.addAll(materials);
   }

   public void prepareMaterials() {
      int sz = materials.size();
      for (int i=0; i<sz; i++)
         materials.get(i).refresh();
   }
}
