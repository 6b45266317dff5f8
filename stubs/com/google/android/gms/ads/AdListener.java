/*
 * Stand-in for Google's ad listener (the ads SDK is not served here): callbacks that do nothing
 * until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
