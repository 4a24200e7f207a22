/*
 * Runnable that shows the given text as a short toast over the store's activity; it must run on a
 * thread with a Looper.
 */
package unnamed;

import android.widget.Toast;

class ToastTask implements Runnable {

    final StoreScreen store;
    final String text;
    ToastTask(StoreScreen store, String text) {
        this.store = store;
        this.text = text;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(store.activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
