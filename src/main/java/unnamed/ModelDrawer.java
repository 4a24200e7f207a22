package unnamed;

/**
 * A delegate for items that have a custom rendering method.
 */
public interface ModelDrawer {
   /**
    * Draws a model for a Carousel item.
    *
    * @param item the generic item that is being drawn
    * @param model the default model used to draw the item
    * @param mvMatrix a model-view matrix for rendering
    */
   void drawModel(NamedModel item,
                         RenderNode model,
                         SwMatrix mvMatrix);
}
