package unnamed;

/**
 * Receives a chosen Carousel item.
 */
public interface ProductSelectListener {
   /**
    * Process the chosen item.
    *
    * @param newlySelected the chosen item
    */
   void onItemSelected(NamedModel newlySelected);
}
