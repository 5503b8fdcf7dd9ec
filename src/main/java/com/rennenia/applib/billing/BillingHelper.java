/*
 * Keeps one binding to the Play billing service and a small state machine around the single
 * remove-ads sku. bindService connects, and on connection restore checks the owned items; a
 * purchase asked for while disconnected (purchaseWaiting) then resumes. launchPurchaseFlow asks
 * the service for a buy intent and starts it with REQUEST_CODE. The hosting activity must pass its
 * onActivityResult to handleActivityResult, which clears asyncInProgress and reports the outcome.
 * Every outcome reaches the listener through purchased, which also records the ad block in
 * Settings on success.
 */
package com.rennenia.applib.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Buys and restores the "remove ads" item through the Google Play billing service (in-app billing
 * v3).
 */
public class BillingHelper {

    public interface BillingListener {
        /** A purchase waits for a connection: the listener binds, or tells why it can't. */
        void onRequestSynchronousConnection();

        void onPurchaseStateChange(String skuID, boolean purchased);

        /** How the connection that a purchase waited for ended. */
        void onFinishSynchronousConnection(boolean succeded);
    }

    /**
     * Results with any other request code are ignored by handleActivityResult.
     */
    public static final int REQUEST_CODE = 10001;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";

    private final Activity activity;
    private final String sku;
    private final BillingListener listener;
    private IInAppBillingService service;
    /**
     * bound means a binding succeeded and an unbind is owed. asyncInProgress means a buy screen
     * was launched and no result has come yet. purchaseWaiting means launchPurchaseFlow ran with
     * no service and waits for connectionEnded.
     */
    private boolean bound, asyncInProgress, purchaseWaiting;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface returns null for a null binder, so success is reported only when a
            // usable service exists.
            service = IInAppBillingService.Stub.asInterface(binder);
            if (service != null) restore();
            connectionEnded(service != null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service is dropped. bound stays true, so a later unbindService still
            // releases the binding.
            service = null;
        }
    };

    public BillingHelper(Activity activity, BillingConfig config, BillingListener listener) {
        this.activity = activity;
        this.sku = config.getAdblockItemID();
        this.listener = listener;
    }

    public void bindService() {
        // Any earlier binding is released first, so repeated calls hold only one connection.
        unbindService();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // When binding cannot even start, a waiting purchase is told at once instead of waiting
        // for a callback that never comes.
        if (!bound) connectionEnded(false);
    }

    public void unbindService() {
        if (bound) activity.unbindService(connection);
        bound = false;
        service = null;
    }

    private void connectionEnded(boolean connected) {
        // Connections with no purchase waiting end here silently.
        if (purchaseWaiting) {
            // The flag is cleared before the listener runs, so a listener that binds again cannot
            // receive a second report for the same wait.
            purchaseWaiting = false;
            listener.onFinishSynchronousConnection(connected);
            // After a successful connect the service is set, so this call goes on to the buy
            // intent instead of waiting again.
            if (connected) launchPurchaseFlow();
        }
    }

    /**
     * Marks ads blocked when the item is owned.
     */
    private void restore() {
        try {
            Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE, null);
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            // RESPONSE_CODE 0 is success, and the sku must appear among the owned item ids. Any
            // other reply changes nothing.
            if (owned.getInt("RESPONSE_CODE") == 0 && items != null && items.contains(sku)) {
                purchased(true);
            }
        } catch (RemoteException e) {
            AppLibConfig.logWarn("Purchases not restored: " + e);
        }
    }

    private void purchased(boolean purchased) {
        // Only success is stored. A false result never clears an ad block set earlier, such as one
        // set by restore.
        if (purchased) Settings.setAdBlocked(activity.getApplicationContext(), true);
        listener.onPurchaseStateChange(sku, purchased);
    }

    /**
     * Clears a purchase flow left unfinished, so a new one can start.
     */
    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void launchPurchaseFlow() {
        if (service == null) {
            // The purchase resumes from connectionEnded once the service connects.
            purchaseWaiting = true;
            listener.onRequestSynchronousConnection();
            return;
        }
        // A second request while the Play screen is open is dropped. flagEndAsync resets this
        // guard if no result ever arrives.
        if (asyncInProgress) {
            AppLibConfig.logWarn("A purchase is already in progress");
            return;
        }
        asyncInProgress = true;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE, "");
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            if (buy.getInt("RESPONSE_CODE") == 0 && buyIntent != null) {
                // Returning here leaves asyncInProgress set until handleActivityResult receives
                // the result.
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            AppLibConfig.logWarn("Purchase not started: " + e);
        }
        // A nonzero response, a missing BUY_INTENT or an exception all clear the guard and report
        // the sku as not purchased.
        asyncInProgress = false;
        purchased(false);
    }

    /**
     * Takes the result of the purchase flow started with REQUEST_CODE.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        // Cleared for every result with this request code, cancelled ones included.
        asyncInProgress = false;
        boolean bought = false;
        String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
        // A cancelled purchase returns RESULT_CANCELED, so bought stays false and the listener
        // gets false. A missing RESPONSE_CODE extra reads as 0.
        if (resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0 && purchase != null) {
            try {
                // The purchase JSON's productId must equal this sku, so {"productId":"other"}
                // gives false.
                bought = sku.equals(new JSONObject(purchase).optString("productId"));
            } catch (JSONException e) {
                AppLibConfig.logWarn("Purchase data not read: " + e);
            }
        }
        purchased(bought);
    }
}
