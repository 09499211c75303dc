// Stand-in for RevenueCat's PurchasesConfiguration: holds the API key, which the stand-in only logs.
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {
    final String apiKey;

    PurchasesConfiguration(String apiKey) {
        this.apiKey = apiKey;
    }

    public static class Builder {
        private final String apiKey;

        public Builder(Context context, String apiKey) {
            this.apiKey = apiKey;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(apiKey);
        }
    }
}
