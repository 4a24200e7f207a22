/*
 * Declares the accessibility node operations as methods that take each node as an untyped Object.
 * Callers read a node's state flags, texts, class name, parent and child count, set the matching
 * flags, texts, bounds and view links, and look nodes up, compare them or recycle them, all
 * without naming a concrete node type.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Every node parameter and return is Object, so an implementation must cast, and a node of the
 * wrong kind is not caught at compile time.
 */
interface AccessibilityBridge {
    boolean isEnabled(Object node);

    boolean isCheckable(Object node);

    boolean isChecked(Object node);

    boolean isLongClickable(Object node);

    boolean isPassword(Object node);

    boolean isFocused(Object node);

    boolean isVisibleToUser(Object node);

    boolean isClickable(Object node);

    boolean isSelected(Object node);

    boolean isFocusable(Object node);

    void recycle(Object node);

    /**
     * Actions are carried as one int in both directions, so setActions replaces the whole value
     * rather than adding one action.
     */
    int getActions(Object node);

    boolean isScrollable(Object node);

    boolean isEditable(Object node);

    String getClassName(Object node);

    Object findNode(int childId, CharSequence name);

    void setActions(Object node, int actions);

    void setBoundsInParent(Object node, Rect boundsInParent);

    void setEnabled(Object node, boolean b);

    void setMovementGranularity(Object node, int granularity);

    void setBoundsInScreen(Object node, Rect boundsInScreen);

    void setFocusable(Object node, boolean b);

    void setBoundsInParentRect(Object node, Rect boundsInParent);

    void setClickable(Object node, boolean b);

    void setBoundsInScreenRect(Object node, Rect boundsInScreen);

    void addChild(Object node, View child);

    void setText(Object node, CharSequence text);

    void setCheckable(Object node, boolean b);

    boolean equalsNode(Object node, Object other);

    void setParent(Object node, View parent);

    void setContentDescription(Object node, CharSequence description);

    void setChecked(Object node, boolean b);

    void setLabeledBy(Object node, View label);

    void setHintText(Object node, CharSequence text);

    void setSelected(Object node, boolean b);

    void setScrollable(Object node, boolean b);

    void setFocused(Object node, boolean b);

    void setLongClickable(Object node, boolean b);

    /**
     * Parents and children are read back as Object nodes but linked through View arguments in
     * setParent, addChild and setLabeledBy.
     */
    Object getParent(Object node);

    int getChildCount(Object node);

    CharSequence getText(Object node);

    CharSequence getContentDescription(Object node);

    CharSequence getHintText(Object node);

    CharSequence getTitleText(Object node);
}
