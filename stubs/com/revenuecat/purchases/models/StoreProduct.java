// Stand-in for RevenueCat's StoreProduct: a product id and its price.
package com.revenuecat.purchases.models;

public class StoreProduct {
    private final String id;
    private final Price price;

    public StoreProduct(String id, Price price) {
        this.id = id;
        this.price = price;
    }

    public Price getPrice() {
        return price;
    }
}
