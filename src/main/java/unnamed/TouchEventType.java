package unnamed;

/** Indicates the type of touch event passed to the controller */
public enum TouchEventType {
	/** For one-shot click events, always posted to touch handler */
	CLICK,
	/** For double-click events, when <=doubleClickIntervalMs elapsed between clicks */
	DOUBLE_CLICK,
	/** When the users starts zooming by pinching with two fingers */
	ZOOM_START,
	/** Sent while the zoom controller is in zoom mode, carrying the zoom factor */
	ZOOM_UPDATE,
	/** The finger started touch event at the specified (x, y) location */
	TOUCH_START,
	/** The finger moved within the click slop distance */
	TOUCH_UPDATE,
	/**
	 * The user has started to drag. This is sent immediately upon determining that
	 * the user is trying to drag.
	 */
	DRAG_START,
	/**
	 * An update while dragging, at the specified (x, y) location.
	 */
	DRAG_UPDATE,
	/** The end of the drag. */
	DRAG_END
}
