/*
 * Stand-in for the Samsung IAP lib (not served by Maven Central).
 */
package com.sec.android.iap.lib.listener;

public interface OnIapBindListener {
    void onBindIapFinished(int result);
}
