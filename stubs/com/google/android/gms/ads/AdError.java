// Stand-in for the mobile ads SDK's show error (Google Mobile Ads' AdError); never raised here,
// as no ad loads.
package com.google.android.gms.ads;

public class AdError {
}
