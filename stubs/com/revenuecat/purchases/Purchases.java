// Stand-in for RevenueCat's Purchases (com.revenuecat.purchases), which no registry here serves.
// No store is reached: every customer is unpaid, the current offering holds one lifetime package
// with a price, a purchase ends in a store error that is not a user cancel, and a restore gives
// the same unpaid customer info. Callbacks are answered at once on the calling thread.
package com.revenuecat.purchases;

import android.util.Log;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.HashMap;

public class Purchases {
    private static final String TAG = "Purchases(stand-in)";
    private static Purchases sharedInstance;
    private static boolean debugLogs;

    protected Purchases() {
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogs = enabled;
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        if (debugLogs) Log.d(TAG, "configured with key " + configuration.apiKey);
        if (sharedInstance == null) sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null)
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        return sharedInstance;
    }

    protected CustomerInfo customerInfo() {
        return new CustomerInfo(new EntitlementInfos(new HashMap<>()));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(customerInfo());
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        Package lifetime = new Package("$rc_lifetime", new com.revenuecat.purchases.models.StoreProduct(
                "sysavex_premium", new com.revenuecat.purchases.models.Price("$9.99", 9990000L, "USD")));
        callback.onReceived(new Offerings(new Offering("default", lifetime)));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        Log.d(TAG, "purchase of " + params.pkg.getIdentifier() + " refused: no store here");
        callback.onError(new PurchasesError("The store is not available on this device."), false);
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(customerInfo());
    }
}
