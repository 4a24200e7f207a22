/*
 * Runnable that hands a fixed text to the entry's callback onTextSubmitted; the text is captured
 * at construction, and the callback is looked up at run time.
 */
package com.garvinex.swords.views;

class DeliverTextRunnable implements Runnable {

    final SwTextEntry entry;
    final String text;

    DeliverTextRunnable(SwTextEntry entry, String text) {
        this.entry = entry;
        this.text = text;
    }

    @Override
    public void run() {
        entry.callback.onTextSubmitted(text);
    }
}
