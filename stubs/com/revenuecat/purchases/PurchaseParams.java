// Stand-in for RevenueCat's PurchaseParams: the package that a purchase asks for.
package com.revenuecat.purchases;

import android.app.Activity;

public class PurchaseParams {
    final Package pkg;

    PurchaseParams(Package pkg) {
        this.pkg = pkg;
    }

    public static class Builder {
        private final Package pkg;

        public Builder(Activity activity, Package pkg) {
            this.pkg = pkg;
        }

        public PurchaseParams build() {
            return new PurchaseParams(pkg);
        }
    }
}
