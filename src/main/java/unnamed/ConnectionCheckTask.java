/*
 * Runs once on its own thread after the service connects and asks whether billing for the shared
 * item type is supported at API version 3. The result goes to the connection's receiver as a
 * message with first argument 3, carrying a BillingResponse. That response holds the service's
 * code (0 when supported), 111 when no service is held or an unexpected exception occurs, or 110
 * on a remote failure.
 */
package unnamed;

import android.os.RemoteException;

class ConnectionCheckTask implements Runnable {
    final ServiceConnectionHandler connection;

    ConnectionCheckTask(ServiceConnectionHandler p_connection) {
        connection = p_connection;
    }

    @Override
    public void run()
    {
        try {
            // The service field is read once into a local because the disconnect callback can
            // clear it at any time.
            BillingService iab = connection.billing.service;
            if( iab != null ) {
                BillingServiceClient.log.debug("st18b");
                final int supportedResponse = iab.isBillingSupported(3, connection.billing.mContext.getPackageName(), BillingServiceClient.itemTypeKey);

                if ( supportedResponse == 0 ) {
                    BillingServiceClient.log.debug("st18 OK");
                    connection.listener.send(3, 0, BillingResponse.fromCode(0));
                } else {
                    BillingServiceClient.log.warnSilent("bb0 ", supportedResponse);
                    connection.listener.send(3, 0, BillingResponse.fromCode(supportedResponse));
                }
            } else {
                BillingServiceClient.log.warnSilent("bb1c ");
                connection.listener.send(3, 0, BillingResponse.fromCode(111));
            }
        }
        catch (RemoteException e) {
            BillingServiceClient.log.warnSilent("bb1 ", e);
            connection.listener.send(3, 0, BillingResponse.fromCode(110));
        } catch (Exception e) {
            BillingServiceClient.log.errorSilent("bb1b ", e);
            connection.listener.send(3, 0, BillingResponse.fromCode(111));
        }
    }
}
