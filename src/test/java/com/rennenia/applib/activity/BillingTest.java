/*
 * Checks the remove-ads purchase against StandInBillingService registered as the Play billing
 * service: an unpaid tap leaves ads on, an item owned before start is restored when the service
 * binds, a returned purchase blocks ads, and a purchase already made or a lost network shows the
 * matching dialog or alert.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.logic.Settings;
import com.rennenia.moodscanner.R;
import com.rennenia.moodscanner.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends AppTest {

    /**
     * JUnit makes a new test object for each test, so items owned through own() do not carry into
     * other tests.
     */
    private final StandInBillingService store = new StandInBillingService();

    @Before
    public void registerTheStore() {
        // Runs before each test's start(), so the binding made at startup gets this store.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    @Test
    public void removeAdsUnpaidLeavesAdsOn() {
        MainActivity activity = start();
        // The store answers any buy request as user-canceled, so the tap leaves the ad setting
        // unchanged.
        menuEntry(activity, 3).performClick();
        idle();
        assertAdsShown(activity, true);
    }

    @Test
    public void anOwnedItemIsRestoredOnBind() {
        // Must come before start(), because owned items are read when the service binds.
        store.own("remove_ads");
        MainActivity activity = start();
        assertAdsShown(activity, false);
    }

    @Test
    public void aSuccessfulPurchaseBlocksAds() {
        MainActivity activity = start();
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}");
        // Skips the buy flow by handing the activity the result it would get back under
        // BillingHelper's request code, with purchase data naming remove_ads.
        activity.onActivityResult(BillingHelper.REQUEST_CODE, Activity.RESULT_OK, result);
        assertAdsShown(activity, false);
    }

    @Test
    public void removeAdsOnceBoughtSaysSoAndOfflineShowsTheOfflineAlert() {
        MainActivity activity = start();
        // Sets the blocked state directly so the next tap takes the already-purchased branch and
        // shows its dialog.
        Settings.setAdBlocked(app(), true);
        menuEntry(activity, 3).performClick();
        assertEquals(activity.getString(R.string.applib_billing_already_purchased_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        offline();
        // The same tap with no network starts the OFFLINE alert instead of a dialog.
        menuEntry(activity, 3).performClick();
        alert(AlertActivity.OFFLINE);
    }
}
