// Stand-in for RevenueCat's StoreTransaction: a completed store purchase, which the stand-in never makes.
package com.revenuecat.purchases.models;

public class StoreTransaction {
}
