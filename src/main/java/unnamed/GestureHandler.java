/*
 * Receives gesture messages, decodes each into a TouchEvent and adjusts the owning
 * ModelViewRenderer's zoom. A pinch start records the current zoom, and each pinch update scales
 * that recorded value. Every message, known or not, sets the owner's gestureReceived flag.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class GestureHandler extends Handler {
    final ModelViewRenderer owner;

    GestureHandler(ModelViewRenderer owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message m) {
        TouchEvent t = TouchEvent.fromMessage(m);
        switch (t.type) {
            case ZOOM_START:
                this.owner.zoomStart = this.owner.zoom;
                break;
            case ZOOM_UPDATE:
                // Zoom is relative to the pinch start: a start of 2.0 with a factor of 1.5 gives a
                // target of 3.0, which drawFrame then applies.
                this.owner.targetZoom = this.owner.zoomStart * t.zoom;
                break;
            case TOUCH_START:
            case TOUCH_UPDATE:
            case DRAG_START:
            case DRAG_UPDATE:
            case DRAG_END:
            case CLICK:
            case DOUBLE_CLICK:
                break;
            default:
                ModelViewRenderer.log.warn("Unknown message ", t);
                break;
        }
        this.owner.gestureReceived = true;
    }
}
