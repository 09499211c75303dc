// Stand-in for RevenueCat's EntitlementInfos: the entitlements by identifier.
package com.revenuecat.purchases;

import java.util.Map;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> all;

    public EntitlementInfos(Map<String, EntitlementInfo> all) {
        this.all = all;
    }

    public EntitlementInfo get(String identifier) {
        return all.get(identifier);
    }

    @Override
    public String toString() {
        return "EntitlementInfos" + all.keySet();
    }
}
