package com.garvinex.swords.views;

/**
 * Posted to take the rising text out of its container.
 */
class SwRisingTextRemover implements Runnable {
    final SwRisingTextView textView;
    SwRisingTextRemover(SwRisingTextView textView) { this.textView = textView; }

    /** Removes the rising text view from its container */
    public void run() {
        // The text view must still belong to this container.
        textView.parentView.removeView(textView);
    }
}
