/*
 * Stand-in for Google Mobile Ads' InterstitialAd (not served by Maven Central): its requests are
 * answered with no fill (see AdRequest), so there is never an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The SDK throws here without a unit ID.
        request.answer(listener);
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
