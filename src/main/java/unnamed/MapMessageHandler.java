/*
 * Turns each Message into a TouchEvent and queues the gestures (zoom, drag, clicks) on the
 * renderer's eventQueue, which drawFrame later drains on the GL thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class MapMessageHandler extends Handler{
    MapMessageHandler(MapRenderer delegate){
        super();
        host = delegate;
    }

    final MapRenderer host;

    @Override
    public void handleMessage(Message msg){
        TouchEvent e = TouchEvent.fromMessage(msg);
        switch (e.type){
        case ZOOM_START:
        case ZOOM_UPDATE:
        case DRAG_START:
        case DRAG_UPDATE:
        case DRAG_END:
        case CLICK:
        case DOUBLE_CLICK:
            host.eventQueue.push(e);
            break;

        // Raw touch start and update are dropped, so only gestures reach the renderer.
        case TOUCH_START:
        case TOUCH_UPDATE:
            break;

        default:
            MapRenderer.log.warn("Unknown ", e);
            break;
        }
    }

}
