/*
 * Stand-in for Google Mobile Ads' AdListener (not served by Maven Central).
 */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdOpened.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
