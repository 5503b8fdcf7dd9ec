/*
 * Stand-in for Google Mobile Ads' AdSize (not served by Maven Central).
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Full width, height by screen size. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
