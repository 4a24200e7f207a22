/*
 * Runnable that calls the entry's callback onCancel when run, reading the callback at run time.
 */
package com.garvinex.swords.views;

class CancelRunnable implements Runnable {

    final SwTextEntry entry;

    CancelRunnable(SwTextEntry entry) {
        this.entry = entry;
    }

    @Override
    public void run() {
        entry.callback.onCancel();
    }
}
