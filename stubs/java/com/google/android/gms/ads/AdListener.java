/* Stand-in for Google Mobile Ads' AdListener (see MobileAds). */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
