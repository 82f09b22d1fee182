/* Stand-in for Google Mobile Ads' AdError (see MobileAds). */
package com.google.android.gms.ads;

public class AdError {
}
