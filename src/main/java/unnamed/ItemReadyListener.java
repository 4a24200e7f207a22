package unnamed;

/**
 * Callbacks for a change of the item centred in the carousel.
 */
public interface ItemReadyListener {
   /**
    * The centred item is ready.
    * @param selectedItem the newly centred item
    */
   void onItemReady(NamedModel selectedItem);

   /**
    * No item is centred any more.
    */
   void onItemCleared();
}
