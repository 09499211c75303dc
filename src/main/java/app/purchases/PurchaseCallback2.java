package app.purchases;

/**
 * Answer of UpgradeManager.purchase2: true only when the premium entitlement is active after the
 * purchase.
 */
public interface PurchaseCallback2 {
    void onResult(boolean success);
}
