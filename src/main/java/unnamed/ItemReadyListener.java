package unnamed;

/**
 * Callbacks for a change of selected carousel item or of slot contents.
 */
public interface ItemReadyListener {
   /**
    * The selected item has changed.
    * @param selectedItem the newly selected item
    */
   void onItemSelected(CarouselItem selectedItem);

   /**
    * The slot contents have changed.
    */
   void onSlotChanged();
}
