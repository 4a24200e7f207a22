/*
 * Receives the binding callbacks for a BillingServiceClient. On connect it clears the disconnected
 * flag, stores the service and starts a ConnectionCheckTask thread. On disconnect it sets the
 * flag, drops the service and sends the receiver a message with first argument 4 and no payload;
 * that flag is what lets reconnect rebind later.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionHandler implements ServiceConnection {
    final BillingServiceClient billing;
    final BattleReceiver listener;

    ServiceConnectionHandler(BillingServiceClient p_billing, BattleReceiver p_listener) {
        billing = p_billing;
        listener = p_listener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BillingServiceClient.log.warn("st17");
        billing.disconnected = true;
        billing.service = null;

        listener.send(4, 0, null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BillingServiceClient.log.info("st18");
        billing.disconnected = false;
        billing.service = BinderHelper.toService(service);

        // check billing support off the UI thread
        Thread checkSupportThread = new Thread(new ConnectionCheckTask(this));
        checkSupportThread.setName("st18t");
        checkSupportThread.start();
    }
}
