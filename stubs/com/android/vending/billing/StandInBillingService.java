/*
 * Stand-in store for the Play billing service, which can't be had here. It answers unpaid: nothing
 * is owned, and a purchase comes back canceled. Only a test's own call to own() makes it own an
 * item. Under Robolectric a test registers it as the bound service.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class StandInBillingService extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private final ArrayList<String> owned = new ArrayList<String>();

    /** For tests only. */
    public void own(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        // Play also returns data and signature lists; this stub gives only SKUs.
        purchases.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return purchases;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
        return answer;
    }
}
