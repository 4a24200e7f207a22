// Stand-in for the Play Store in-app billing service interface (API version 3) that the app binds
// under the name BillingService: the calls the app makes, each answering a Bundle or a code.
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public interface BillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consume(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
