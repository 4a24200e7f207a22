/*
 * Receives the arcball controller's touch messages for one drop. Clicks and double clicks clear
 * DROP_CLICKED on the event bus, and every message, unknown ones included, marks the drop as
 * handled so its automatic spin stops.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class DropMessageHandler extends Handler {
	final BattleEventBus listener;
	final DropAnimation drop;

	DropMessageHandler(DropAnimation drop, BattleEventBus listener) {
		this.drop = drop;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message message) {
		TouchEvent te = TouchEvent.fromMessage(message);
		switch (te.type) {
		case ZOOM_START:
		case ZOOM_UPDATE:
		case TOUCH_START:
		case TOUCH_UPDATE:
		case DRAG_START:
		case DRAG_UPDATE:
		case DRAG_END:
			break;
		case CLICK:
		case DOUBLE_CLICK:
			listener.clearEvent(BattleEvent.DROP_CLICKED);
			break;
		default:
			DropAnimation.log.warn("Unknown message ",te);
			break;
		}
		drop.handled = true;
	}
}
