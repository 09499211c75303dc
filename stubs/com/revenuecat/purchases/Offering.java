// Stand-in for RevenueCat's Offering: an offering with its lifetime package.
package com.revenuecat.purchases;

public class Offering {
    private final String identifier;
    private final Package lifetime;

    Offering(String identifier, Package lifetime) {
        this.identifier = identifier;
        this.lifetime = lifetime;
    }

    public Package getLifetime() {
        return lifetime;
    }
}
