package app.purchases;

import com.revenuecat.purchases.Package;

/**
 * Answer of UpgradeManager.fetchOfferings: the current offering's lifetime package, or null when
 * there is none or the offerings could not be fetched.
 */
public interface OfferingsCallback {
    void onResult(Package lifetimePackage);
}
