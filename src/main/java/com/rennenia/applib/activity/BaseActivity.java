/*
 * Base activity that ties a bitmask of optional features to the Android lifecycle: an AdMob banner
 * with a fallback house-ad image, interstitials, an ad-removal purchase through either the Google
 * Play billing helper or the Samsung IAP library, Play Games sign-in through GameHelper, a +1
 * button, background sound, analytics and back-press alerts. Subclasses must call one of the
 * onCreate overloads before setContentView, because onCreate stores the feature mask and loads the
 * AppLibConfig singleton that the setContentView hook and most getters read. The app type from the
 * config picks the store: 0 uses BillingHelper, 1 uses SamsungIapHelper, and any other value skips
 * billing. The shared stop_sound flag is reset to true at each lifecycle entry and cleared before
 * dialogs, sharing or back-press alerts, so that the next onPause, onStop or onDestroy leaves
 * background music playing. A broadcast receiver registered in onCreate lets other screens close
 * this activity or start the ad-removal purchase.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.games.basegameutils.GameHelper;
import com.rennenia.games.basegameutils.GameHelper.GameHelperListener;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * extends Activity:
 * FEATURE_INIT_ADBANNER = inicjalizuje reklame admob, domyslnie wlaczona flaga
 * FEATURE_GOOGLE_PLUS = inicjalizuje mPlusOneButton w onResume()
 * FEATURE_IAP = inicjuje i podpina serwis IAP
 * FEATURE_REMOVE_ADS_ALERT = dla IAP (flaga FEATURE_IAP) pokazuje alert z tekstem Remove ads
 * FEATURE_RATE_US_ALERT = pokazuje alert z tekstem Rate us przy onBackPressed
 * FEATURE_A4U_ALERT = pokazuje alert z tekstem Free apps for you przy onBackPressed
 * FEATURE_SERVER_UPDATE_A4U = jako serwis Applib zaciaga liste darmowych aplikacji
 */


public class BaseActivity extends Activity {

    /**
     * Registered in onCreate for the FINISH_REQUEST and BUY_ADBLOCK actions and unregistered in
     * onDestroy, so each registration is paired with exactly one removal.
     */
    private BaseActivityReceiver receiver;

    /**
     * Posted to the UI thread by searchForGooglePlus for each PlusOneButton found in the view
     * tree, so that every button is initialized with the configured +1 link and request code 0.
     */
    private class InitGooglePlus implements Runnable {
        PlusOneButton plus;

        public InitGooglePlus(PlusOneButton plus) {
            this.plus = plus;
        }

        @Override
        public void run() {
            if (plus != null)
                plus.initialize(getGooglePlusLink(), 0);
        }
    }

    /**
     * Bit values OR-ed into the features mask. FEATURE_REMOVE_ADS_ALERT is 8 + 4 = 12, so it
     * carries the IAP bit: enabling it also enables IAP, and it counts as enabled only when both
     * bits are set. FEATURE_ALL is 1+2+4+8+16+32+64 = 127, every bit.
     */
    protected static final int FEATURE_INIT_ADBANNER = 1;
    protected static final int FEATURE_GOOGLE_PLUS = 2;
    protected static final int FEATURE_IAP = 4;
    protected static final int FEATURE_REMOVE_ADS_ALERT = 8 + FEATURE_IAP;
    protected static final int FEATURE_RATE_US_ALERT = 16;
    protected static final int FEATURE_A4U_ALERT = 32;
    protected static final int FEATURE_SERVER_UPDATE_A4U = 64;
    protected static final int FEATURE_ALL = 127;

    /**
     * Created by the billing listener when a synchronous connection is requested, and dismissed
     * when that connection finishes.
     */
    private ProgressDialog pDialog;
    /**
     * House-ad image that stays visible while no AdMob banner is loaded or after a load fails. A
     * click on it opens the market URI.
     */
    private ImageView exa;

    /**
     * Clients which can be requested from GameHelper:
     * CLIENT_GAMES, CLIENT_PLUS, CLIENT_APPSTATE, CLIENT_ALL
     */
    public static final int CLIENT_GAMES = 1; // High Scores, Achievements
    /**
     * Client bits combine by OR, so CLIENT_ALL = 1|2|4 = 7. The chosen value goes to the
     * GameHelper constructor.
     */
    public static final int CLIENT_PLUS = 2; // G+
    public static final int CLIENT_APPSTATE = 4; // Google App State
    public static final int CLIENT_ALL = 7;

    protected static final String TAG = "Applib BaseActivity "; // in order to filter Logcat by Applib logs
    /**
     * Default counter key for interstitial(int). Callers that pass their own tag get a separate
     * count.
     */
    private static final String INTERSTITIAL_TAG = "APPLIB_INTERSTITIAL_TRIGGER";
    /**
     * stop_sound decides whether pause, stop or destroy silences the background sound. has_focus
     * mirrors the window focus so that onResume starts sound only when the window actually has
     * focus.
     */
    protected boolean stop_sound = true, has_focus = true;
    /**
     * Replaced by a new instance on every interstitial() call.
     */
    private InterstitialAd interstitial;
    /**
     * Only the banner from the latest initAdMob call. It is resumed, paused and destroyed along
     * with the activity.
     */
    private AdView adview;
    protected AdRequest re;

    /**
     * Read in onStart, so setAnalytics takes effect at the next start. It is also written to
     * Settings there.
     */
    private boolean analytics = true;
    private AppLibTracker tracker;

    /**
     * Replaced in full by onCreate. Until then only the banner bit is set.
     */
    private int features = FEATURE_INIT_ADBANNER;
    /**
     * Null until onCreate. Most getters fall back to library defaults while it is null, but
     * getBillingConfig and getAppsForYouConfig dereference it directly.
     */
    private AppLibConfig config;

    protected boolean showRemoveAds = false;
    /**
     * Set by the banner's AdListener and read by the house-ad click handler to choose its action.
     */
    private boolean ads_loaded;

    protected boolean debug; // Applib debug switch. Turn on or off by using setDebug(boolean).

    /**
     * Only one helper gets created, chosen by app type in initBilling: billing_helper for type 0,
     * mIapHelper for type 1.
     */
    private BillingHelper billing_helper;
    private SamsungIapHelper mIapHelper = null;

    /**
     * Returns false before onCreate has loaded the config.
     */
    protected boolean isSamsungApp() {
        return (config == null) ? false : config.isSamsungApp();
    }

    protected boolean isAmazonApp() {
        return (config == null) ? false : config.isAmazonApp();
    }

    /**
     * Activate debug logs for library communication and more
     *
     * @param debug
     */
    protected void setDebug(boolean debug) {
        // Forwards the switch to the config when it is loaded. Unlike enableDebugLog, it does not
        // touch GameHelper.
        this.debug = debug;
        if (config != null) config.setDebug(debug);
    }

    /**
     * Write Log.d to "Applib BaseActivity" tag
     *
     * @param msg
     */
    protected void logDebug(String msg) {
        // Silent unless the debug switch is on.
        if (debug)
            Log.d(TAG, msg);
    }

    /**
     * Write Log.w to "Applib BaseActivity" tag
     *
     * @param msg
     */
    protected static void logWarn(String msg) {
        // Always logs, whatever the debug switch, with an extra prefix after the tag.
        Log.w(TAG, "AppLib Warning: " + msg);
    }

    /**
     * Order matters here: the feature mask and config are set first because every step below reads
     * them. GameHelper and billing are prepared here so that onStart can forward to them and bind
     * them. The receiver is registered last and is released in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState, int features, int requestedClients) {
        super.onCreate(savedInstanceState);
        this.features = features;
        config = AppLibConfig.getInstance(getApplicationContext());
        // Gives Settings the sound id up front so that later start and stop calls act on this
        // activity's track.
        if (this instanceof IBackgroundSoundActivity) {
            Settings.setSoundId(((IBackgroundSoundActivity) this).getBackgroundSoundID());
        }
        stop_sound = true;

        // Clients are stored before getGameHelper runs, because the GameHelper constructor reads
        // mRequestedClients. setup then registers this activity as the sign-in listener.
        if (this instanceof GameHelperListener) {
            setRequestedClients(requestedClients);
            if (mGameHelper == null) {
                getGameHelper();
            }
            mGameHelper.setup((GameHelperListener) this);
        }

        if (isFeatureEnabled(FEATURE_SERVER_UPDATE_A4U)) {
            // Only app types 0 and 1 fetch the free-apps list. For example, type 2 skips the
            // download.
            if (getAppType() < 2) {
                updateA4U();
            }
        }

        if (isFeatureEnabled(FEATURE_IAP)) {
            initBilling();
            // Checked inside the IAP branch. Since the flag includes the IAP bit, the alert is
            // never shown without billing set up.
            if (isFeatureEnabled(FEATURE_REMOVE_ADS_ALERT)) {
                showRemoveAdsAlert();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        filter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        receiver = new BaseActivityReceiver();
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Same as the full overload, with only the games client requested.
     */
    protected void onCreate(Bundle savedInstanceState, int features) {
        onCreate(savedInstanceState, features, CLIENT_GAMES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Framework entry point: the banner is the only feature and games is the only client.
        onCreate(savedInstanceState, FEATURE_INIT_ADBANNER, CLIENT_GAMES);
    }

    /**
     * Adds every bit of flag. For example, features 1 with FEATURE_REMOVE_ADS_ALERT gives 1|12 =
     * 13.
     */
    protected void enableFeature(int flag) {
        features |= flag;
    }

    /**
     * Clears every bit of flag. For example, 13 & ~12 = 1, so disabling the remove-ads alert also
     * turns IAP off.
     */
    protected void disableFeature(int flag) {
        features &= ~flag;
    }

    /**
     * True only when all bits of flag are present. For example, features 4 with flag 12 gives 4&12
     * = 4, which is not 12, so the result is false.
     */
    protected boolean isFeatureEnabled(int flag) {
        return (features & flag) == flag;
    }

    /**
     * App type from the config, or 0 before onCreate. Billing treats 0 as Google Play and 1 as
     * Samsung. Any value above 0 also swaps in the configured banner image.
     */
    protected byte getAppType() {
        return (config == null) ? 0 : config.getAppType();
    }

    protected int getAppIconID() {
        // Each getter below falls back to library resources or placeholder strings while config is
        // null.
        return (config == null) ? R.drawable.ic_launcher : config.getAppIconID();
    }

    protected int getBannerResID() {
        return (config == null) ? R.drawable.banner : config.getBannerResID();
    }

    protected String getAdMobUnitID() {
        return (config == null) ? "0" : config.getAdMobUnitID();
    }

    protected String getInterstitialID() {
        return (config == null) ? "0" : config.getInterstitialID();
    }

    protected String getMarketUri() {
        return (config == null) ? getString(R.string.applib_exa_marketlink) : config.getMarketUri();
    }

    protected String appName() {
        return (config == null) ? "Rennenia" : config.appName();
    }

    protected String getGooglePlayLink() {
        return (config == null) ? "nolink" : config.getGooglePlayLink();
    }

    protected String getSamsungAppsLink() {
        return (config == null) ? "nolink" : config.getSamsungAppsLink();
    }

    protected String getAppStoreLink() {
        return (config == null) ? "nolink" : config.getAppStoreLink();
    }

    protected String getGooglePlusLink() {
        return (config == null) ? getString(R.string.applib_exa_gplink) : config.getGooglePlusLink();
    }

    protected String getMarketLink() {
        return (config == null) ? getString(R.string.applib_exa_marketlink) : config.getMarketLink();
    }

    protected String getSamsungAdblockGroupID() {
        return (config == null) ? "" : config.getSamsungAdblockGroupID();
    }

    protected String getSamsungAdblockItemID() {
        return (config == null) ? "" : config.getSamsungAdblockItemID();
    }

    public BillingConfig getBillingConfig() {
        // No null guard: it must not be called before onCreate.
        return config.getBillingConfig();
    }

    protected AppsForYouConfig getAppsForYouConfig() {
        return config.getAppsForYouConfig();
    }

    /**
     * Each setContentView overload runs onPostSetContentView after the layout is attached, so the
     * ad container can be found. Setting content again rebuilds the banner.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onPostSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onPostSetContentView();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onPostSetContentView();
    }

    /**
     * The banner is built only if the feature is on and the device is online at this moment. When
     * offline, no AdView exists until content is set again or a purchase callback rebuilds it.
     */
    protected void onPostSetContentView() {
        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            if (isOnline()) {
                initAdMob();
            }
        }
    }

    @Override
    protected void onRestart() {
        // Runs each time the activity comes back from being stopped. Settings.showAdAlert decides
        // whether the alert actually appears.
        if (isFeatureEnabled(FEATURE_REMOVE_ADS_ALERT)) {
            showRemoveAdsAlert();
        }
        stop_sound = true;
        super.onRestart();
    }

    @Override
    protected void onStart() {
        // Binding here is paired with unbinding in onStop, so the billing service is connected
        // only while the activity is visible.
        if (isFeatureEnabled(FEATURE_IAP)) {
            bindBillingService();
        }

        if (mGameHelper != null) mGameHelper.onStart(this);

        stop_sound = true;
        // Persists the current analytics choice before the tracker starts.
        Settings.setAnalyticsOn(this, analytics);
        if (analytics) {
            tracker = AppLibTracker.getInstance(this);
            tracker.activityStart(this);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Play services are missing, the real +1 button is hidden and the spare Button opens
        // the +1 link in a browser. Otherwise the view tree is searched after a 1000 ms delay, so
        // buttons in the layout can be initialized.
        if (isFeatureEnabled(FEATURE_GOOGLE_PLUS)) {
            mPlusOneButton = findViewById(R.id.plus_one_button);
            if (!Settings.isGooglePlayServicesAvailable(getApplicationContext())) {
                if (mPlusOneButton != null) {
                    mPlusOneButton.setVisibility(View.GONE);
                } else {
                    AppLibConfig.logWarn("Google PlusOneButton not found in layout");
                }
                mPlusButton = findViewById(R.id.plusOne);
                if (mPlusButton == null) {
                    AppLibConfig.logWarn("Spare PlusOneButton not found in layout");
                    // Returning here skips the banner resume and the sound restart below.
                    super.onResume();
                    return;
                } else {
                    mPlusButton.setVisibility(View.VISIBLE);
                    // The icon shows connectivity at resume time. It is checked again on each
                    // click.
                    if (isOnline()) mPlusButton.setBackgroundResource(R.drawable.plus_one_normal);
                    else mPlusButton.setBackgroundResource(R.drawable.plus_one_gray);
                    mPlusButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isOnline()) {
                                mPlusButton.setBackgroundResource(R.drawable.plus_one_normal);
                                // Opens the link from the applib_exa_gplink string resource.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_exa_gplink)));
                                startActivity(browserIntent);
                            } else {
                                mPlusButton.setBackgroundResource(R.drawable.plus_one_gray);
                                showAlertOffline();
                            }
                        }
                    });
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!searchForGooglePlus(getWindow().getDecorView()))
                                    AppLibConfig.logWarn("Google PlusOneButton not found in layout");
                            }
                        }, 1000);
                    }
                }).run();
            }
        }

        // Pairs with adview.pause() in onPause.
        if (adview != null) {
            adview.resume();
        }

        // Sound starts only with window focus. When focus comes later, onWindowFocusChanged starts
        // it instead.
        if (has_focus) {
            if (this instanceof IBackgroundSoundActivity) {
                Settings.startSoundBGIfIsON(getApplicationContext(), ((IBackgroundSoundActivity) this).getBackgroundSoundID());
            }
        }
        stop_sound = true;
    }

    @Override
    protected void onPause() {
        if (adview != null) {
            adview.pause();
        }
        // Skipped when stop_sound was cleared, so music keeps playing behind a dialog or a share
        // screen.
        if (stop_sound) Settings.stopSoundBG();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (isFeatureEnabled(FEATURE_IAP)) {
            unbindBillingService();
        }
        if (stop_sound) Settings.stopSoundBG();
        if (mGameHelper != null) mGameHelper.onStop();
        if (tracker != null) {
            // When the user has turned analytics off in Settings (the default there is on), one
            // AnalyticsOFF event is sent before the tracker stops.
            if (!Settings.isAnalyticsOn(this, true)) {
                tracker.send(MapBuilder.createEvent("ui_action", "AnalyticsOFF", "TurnedOFF", null).build());
            }
            tracker.activityStop(this);
        }

        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate.
        unregisterReceiver(receiver);
        if (stop_sound) Settings.stopSoundBG();
        if (adview != null) {
            adview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Saved for onResume. Gaining focus also restarts background sound for sound-enabled
        // activities.
        has_focus = hasFocus;
        if (has_focus) {
            if (this instanceof IBackgroundSoundActivity) {
                Settings.startSoundBGIfIsON(getApplicationContext(), ((IBackgroundSoundActivity) this).getBackgroundSoundID());
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        // The result goes to GameHelper first, for sign-in resolution, then to the Play billing
        // helper, but only for app type 0 and when the result carries data.
        if (mGameHelper != null)
            mGameHelper.onActivityResult(request, response, data);

        if (getAppType() == 0 && billing_helper != null && data != null) {
            billing_helper.handleActivityResult(request, response, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Cleared first so the alert does not stop music. In the rate-us and free-apps branches
        // super.onBackPressed is not called, so the activity stays open.
        stop_sound = false;
        if (isFeatureEnabled(FEATURE_RATE_US_ALERT) && Settings.showRateAlert(getApplicationContext()))
            Settings.rateUs(this, getMarketLink(), getAppIconID());
        else if (isFeatureEnabled(FEATURE_A4U_ALERT)) {
            AppsForYouConfig c = getAppsForYouConfig();
            Settings.freeAppsAsync(this, c.getAppsNames(), c.getAppsDescriptions(), c.getAppsLinks(), c.getAppsIconIDs(), getAppType());
        } else
            super.onBackPressed();
    }

    //----------------------------------------
//        Removing ads alert
//----------------------------------------

    protected boolean showRemoveAdsAlert() {
        // Returns whether Settings decided the alert was due and showed it.
        if (Settings.showAdAlert(getApplicationContext())) {
            Settings.removeAds(this);
            return true;
        }
        return false;
    }

    //----------------------------------------
//        IAP buying:
//----------------------------------------

    // billing initialization:
    protected void initBilling() {
        // App types other than 0 and 1 set up no billing.
        switch (getAppType()) {
            case 0: // google
                initGooglePlayBilling();
                break;
            case 1: // samsung
                initSamsungAppsBilling();
                break;
            default:
        }
    }

    protected void bindBillingService() {
        // Binding is skipped when offline, and it is tried again at the next onStart.
        if (isOnline()) {
            switch (getAppType()) {
                case 0: // google
                    bindGooglePlayIAP();
                    break;
                case 1: // samsung
                    bindSamsungIAP();
                    break;
                default:
            }
        }
    }

    protected void unbindBillingService() {
        switch (getAppType()) {
            case 0: // google
                unbindGooglePlayIAP();
                break;
            case 1: // samsung
                unbindSamsungIAP();
                break;
            default:
                break;
        }
    }

    // billing buy:
    protected void buyAdblock() {
        // Three outcomes: an offline alert, a dialog saying the item is already purchased when the
        // ad-block flag is stored, or the store-specific purchase flow.
        if (!isOnline()) {
            showAlertOffline();
        } else if (Settings.isAdBlocked(getApplicationContext())) {
            AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
            alertDialog.setTitle(R.string.applib_billing_already_purchased_title);
            alertDialog.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
            alertDialog.show();
        } else {
            switch (getAppType()) {
                case 0: // google
                    purchaseGoogle();
                    break;
                case 1: // samsung
                    purchaseSamsung();
                    break;
                default:
            }
        }
    }

    // Google Play Implementation:
    private void initGooglePlayBilling() {
        // The listener shows a non-cancelable progress dialog while it binds, or shows the offline
        // alert instead. It rebuilds the banner on any purchase change so that isAdBlocked can
        // hide it, and it dismisses the dialog when the connection finishes.
        billing_helper = new BillingHelper(this, getBillingConfig(), new BillingHelper.BillingListener() {

            @Override
            public void onRequestSynchronousConnection() {
                pDialog = new ProgressDialog(BaseActivity.this);
                pDialog.setMessage(getString(R.string.applib_alert_connecting_title));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

                if (isOnline()) billing_helper.bindService();
                else {
                    pDialog.cancel();
                    showAlertOffline();
                }
            }

            @Override
            public void onPurchaseStateChange(String skuID, boolean purchased) {
                initAdMob();
            }

            @Override
            public void onFinishSynchronousConnection(boolean succeded) {
                if (pDialog != null) pDialog.dismiss();
            }
        });
    }

    private void bindGooglePlayIAP() {
        if (billing_helper != null) {
            billing_helper.bindService();
        }
    }

    private void unbindGooglePlayIAP() {
        if (billing_helper != null) {
            billing_helper.unbindService();
        }
    }

    private void purchaseGoogle() {
        if (billing_helper != null) {
            billing_helper.flagEndAsync();
            billing_helper.launchPurchaseFlow();
        }
    }

    // Samsung Apps implementation:
    private void initSamsungAppsBilling() {
        // Only creates the helper. Binding happens in onStart and disposal in onStop.
        mIapHelper = SamsungIapHelper.getInstance(this, 0);
    }

    private void bindSamsungIAP() {
        if (mIapHelper != null) {

            // The bind result is not checked. Restoring runs until it succeeds once: only error
            // code 0 marks purchases as restored, so a failed query is repeated at the next bind.
            mIapHelper.bindIapService(new OnIapBindListener() {

                @Override
                public void onBindIapFinished(int result) {
                    if (!Settings.arePurchasesRestored(getApplicationContext())) {

                        final String GROUP_ID = getSamsungAdblockGroupID();

                        Date d = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                        String today = sdf.format(d);

                        // Queries items 1 to 15 bought from 2013-01-01 up to today, in the
                        // yyyyMMdd date format the call expects. The date is formatted in a fixed
                        // locale (US), so its digits stay ASCII whatever the device's locale.
                        mIapHelper.getItemInboxList(GROUP_ID, 1, 15, "20130101", today, new OnGetInboxListener() {

                            @Override
                            public void onGetItemInbox(ErrorVo _errorVO, ArrayList<InboxVo> _inboxList) {

                                final String ITEM_ID = getSamsungAdblockItemID();

                                if (_errorVO.getErrorCode() == 0) {
                                    for (InboxVo item : _inboxList) {
                                        // A match on the ad-block item stores the blocked flag and
                                        // rebuilds the banner, which then stays hidden.
                                        if (item.getItemId().equals(ITEM_ID)) {
                                            Settings.setAdBlocked(getApplicationContext(), true);
                                            initAdMob();
                                        }
                                    }

                                    Settings.setPurchasesRestored(getApplicationContext(), true);
                                }
                            }
                        });

                    }

                }
            });
        }
    }

    private void unbindSamsungIAP() {
        if (mIapHelper != null) {
            // Pairs with bindIapService in onStart.
            mIapHelper.dispose();
        }
    }

    // Samsung Apps buying:
    private void purchaseSamsung() {
        // Get Buying parameters:
        if (mIapHelper != null) {

            final String GROUP_ID = getSamsungAdblockGroupID();
            final String ITEM_ID = getSamsungAdblockItemID();
            Log.d("DUMP", "buying: \n groupID:" + GROUP_ID + " \nItemID:" + ITEM_ID);

            // Empty IDs, as returned when the config is missing, end the purchase before any
            // payment starts.
            if (GROUP_ID.equals("") || ITEM_ID.equals(""))
                return;

            mIapHelper.startPayment(GROUP_ID, ITEM_ID, true, new OnPaymentListener() {
                @Override
                public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
                    // Only error code 0 counts as bought. Any other code leaves the stored state
                    // unchanged.
                    if (_errorVO.getErrorCode() == 0) {
                        Settings.setAdBlocked(getApplicationContext(), true);
                        initAdMob();
                    }
                }
            });
        }
    }


    //----------------------------------------
//        Google Play Games
//----------------------------------------

    protected GameHelper mGameHelper;
    /**
     * mPlusOneButton is the Play services +1 button. mPlusButton is the plain fallback shown when
     * Play services are unavailable.
     */
    protected PlusOneButton mPlusOneButton;
    private Button mPlusButton;
    /**
     * Read only when GameHelper is created, so changing it later does not affect an existing
     * helper.
     */
    protected int mRequestedClients = CLIENT_GAMES;

    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    /**
     * Retrieves the underlying {@link GameHelper} object. Requires that
     * the activity implements GameHelperListener
     *
     * @return The GameHelper object.
     */

    public GameHelper getGameHelper() {
        // Creates the helper lazily on the first call and returns the same instance afterwards.
        // Activities without the listener get null.
        if (this instanceof GameHelperListener) {
            if (mGameHelper == null) {
                mGameHelper = new GameHelper(this, mRequestedClients);
                mGameHelper.enableDebugLog(debug);
            }
            return mGameHelper;
        }
        logWarn("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
        return null;
    }

    /**
     * Returns the GoogleApiClient object. Class must implement GameHelperListener or return null
     *
     * @return GoogleApiClient or null if not implementing GameHelperListener
     */
    protected GoogleApiClient getApiClient() {
        // This wrapper and those below return neutral values, or do nothing, when no GameHelper
        // exists.
        return (mGameHelper == null) ? null : mGameHelper.getApiClient();
    }

    /**
     * Returns whether or not the user is signed in. Returns false if GameHelperListener is not implemented.
     */
    protected boolean isSignedIn() {
        return (mGameHelper == null) ? false : mGameHelper.isSignedIn();
    }

    /**
     * Call this method from your Activity to start the sign-in process. Class must implement GameHelperListener
     */
    protected void beginUserInitiatedSignIn() {
        if (mGameHelper != null) {
            mGameHelper.beginUserInitiatedSignIn();
        }
    }

    /**
     * Sign out from all client.
     * Class must implement GameHelperListener
     */
    protected void signOut() {
        if (mGameHelper != null) {
            mGameHelper.signOut();
        }
    }


    /**
     * Shows a simple dialog with the message if the class implements GameHelperListener
     *
     * @param message
     */
    protected void showAlert(String message) {
        // Without a GameHelper no dialog is shown.
        if (mGameHelper != null) {
            mGameHelper.makeSimpleDialog(message).show();
        }
    }

    /**
     * Shows a simple dialog with the title and message if the class implements GameHelperListener
     *
     * @param title
     * @param message
     */
    protected void showAlert(String title, String message) {
        logDebug(title + " " + message);
        if (mGameHelper != null) {
            mGameHelper.makeSimpleDialog(title, message).show();
        }
    }


    /**
     * Switches debug logs, also for GameHelper if it is initiated.
     *
     * @param enabled
     */
    protected void enableDebugLog(boolean enabled) {
        // Unlike setDebug, this also switches GameHelper logging but leaves the config untouched.
        debug = enabled;
        if (mGameHelper != null) {
            mGameHelper.enableDebugLog(enabled);
        }
    }

    /**
     * Deprecated override
     *
     * @param enabled
     * @param tag
     */
    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
        enableDebugLog(enabled);
    }

    protected String getInvitationId() {
        // Returns an empty string when there is no helper.
        return (mGameHelper == null) ? "" : mGameHelper.getInvitationId();
    }

    protected void reconnectClient() {
        if (mGameHelper != null) {
            mGameHelper.reconnectClient();
        }
    }

    protected boolean hasSignInError() {
        return (mGameHelper == null) ? false : mGameHelper.hasSignInError();
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        return (mGameHelper == null) ? null : mGameHelper.getSignInError();
    }


    //----------------------------------------
//        AdMob loading
//----------------------------------------

// methods of loading ads:

    private void initAdMob() {
        // A new AdView is created on every call (content change or purchase) and added to
        // ad_view_layout, after the earlier one is destroyed and taken out, so only the latest
        // banner shows and loads.
        if (adview != null) adview.destroy();
        // The old view is detached from its container so that containers do not collect stale
        // banners.
        if (adview != null && adview.getParent() != null) ((ViewGroup) adview.getParent()).removeView(adview);
        adview = new AdView(this);
        adview.setAdUnitId(getAdMobUnitID());
        // A smart banner sizes itself to the screen width.
        adview.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout rl = findViewById(R.id.ad_view_layout);
        if (rl == null) {
            // This is ok, if user did not put AdMob code in layout:
            //<RelativeLayout
            //        android:id="@+id/ad_view_layout"
            //        android:layout_width="fill_parent"
            //        android:layout_height="wrap_content">
            //</RelativeLayout>
            if (config != null) AppLibConfig.logWarn("Applib layout for AdMob not found");
        } else {
            rl.addView(adview);

            // Optional image placed next to the banner. Every use below checks it for null.
            exa = findViewById(R.id.ad_image_exa);

            // Any app type above 0 shows the configured banner drawable as the house ad.
            if (getAppType() > 0) {
                if (exa != null) exa.setImageResource(getBannerResID());
            }

            // When ads are blocked, the new AdView is destroyed and both views are hidden, so no
            // request is ever made.
            if (isAdBlocked()) {
                adview.destroy();
                adview.setVisibility(View.INVISIBLE);
                if (exa != null) exa.setVisibility(View.INVISIBLE);
            } else {
                adview.setVisibility(View.VISIBLE);
                if (exa != null) exa.setVisibility(View.VISIBLE);
                // Each loaded ad hides the house image, and each failure shows it again, so
                // exactly one of the two is visible after a load attempt.
                adview.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        ads_loaded = true;
                        if (exa != null) exa.setVisibility(View.INVISIBLE);
                        super.onAdLoaded();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        ads_loaded = false;
                        logWarn("FAILED TO LOAD ADS: " + errorCode);
                        if (exa != null) exa.setVisibility(View.VISIBLE);
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                if (exa != null) exa.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no ad loaded, a click opens the market URI, or shows the offline
                        // alert when offline. With an ad loaded, a click only reacts when offline,
                        // keeping the music on while showing the alert.
                        if (!ads_loaded) {
                            if (!Settings.isOnline(getApplicationContext())) {
                                Settings.showAlertOffline(BaseActivity.this);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(BaseActivity.this.getMarketUri()));
                                BaseActivity.this.startActivity(intent);
                            }
                        } else {
                            if (!Settings.isOnline(getApplicationContext())) {
                                BaseActivity.this.stop_sound = false;
                                Settings.showAlertOffline(BaseActivity.this);
                            }
                        }
                    }
                });

                // The request is kept in the protected field re, so subclasses can reach the last
                // banner request.
                re = new AdRequest.Builder().build();
                adview.loadAd(re);
            }
        }
    }


    /**
     * Search for and initialize the GooglePlusOneButtons in layout
     *
     * @param view
     * @return true if at least one button was found
     */
    protected boolean searchForGooglePlus(View view) {
        // Depth-first search that keeps going after the first match, so every +1 button in the
        // tree is initialized. out stays true once any button is found.
        boolean out = false;

        if (view instanceof PlusOneButton) {
            runOnUiThread(new InitGooglePlus((PlusOneButton) view));
            out = true;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int cnt = group.getChildCount();
            for (int i = 0; i < cnt; i++) {
                if (searchForGooglePlus(group.getChildAt(i))) out = true;
            }
        }

        return out;
    }

    //----------------------------------------
//        Interstitial
//----------------------------------------

    protected boolean interstitial(int x) {
        // Counts under the shared default tag.
        return interstitial(x, INTERSTITIAL_TAG);
    }

    protected boolean interstitial(int x, String tag) {
        // Settings.countingTrigger decides, per tag and x, whether this call is the one that shows
        // an ad. When it is, loading starts and the method returns true.
        if (Settings.countingTrigger(getApplicationContext(), tag, x)) {
            interstitial();
            return true;
        }
        return false;
    }

    protected void interstitial() {
        // Skipped when ads are blocked or the device is offline. The ad is shown from onAdLoaded
        // as soon as it arrives, so it may appear some time after this call returns.
        if (!Settings.isAdBlocked(getApplicationContext()) && isOnline()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Create the interstitial.
                    interstitial = new InterstitialAd(BaseActivity.this);
                    interstitial.setAdUnitId(getInterstitialID());

                    // Create ad request.
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // Show the interstitial as soon as it is loaded.
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            interstitial.show();
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            logWarn("Interstitial Failed To Load ErrocCode:" + errorCode);
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            logWarn("Interstitial Left Application");
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdClosed() {
                            logWarn("Interstitial Closed");
                            super.onAdClosed();
                        }
                    });

                    // Begin loading your interstitial.
                    interstitial.loadAd(adRequest);
                }
            });
        }
    }

    protected void otherApps() {
        // Opens the market URI when online, and shows the offline alert otherwise.
        if (Settings.isOnline(getApplicationContext())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getMarketUri()));
            startActivity(intent);
        } else
            Settings.showAlertOffline(this);
    }

    protected boolean isAdBlocked() {
        // Reads the stored flag each time, so a purchase applies at once.
        return Settings.isAdBlocked(getApplicationContext());
    }

    //----------------------------------------
//        Analytics:
//----------------------------------------


    protected void setAnalytics(boolean onoff) {
        // Takes effect at the next onStart.
        analytics = onoff;
    }

    protected boolean isAnalyticsOn() {
        return analytics;
    }

    //----------------------------------------
//        Share Facebook like:
//----------------------------------------

    protected void share() {
        // Cleared so the share screen covering the activity does not stop the music.
        stop_sound = false;
        Settings.shareAll(BaseActivity.this, appName(), getGooglePlayLink(), getSamsungAppsLink(), getAppStoreLink());
    }

    protected void fblike() {
        // When offline, the music is kept on and the offline alert is shown instead of the link.
        if (isOnline()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_exa_fblink)));
            startActivity(browserIntent);
        } else {
            stop_sound = false;
            showAlertOffline();
        }
    }

//----------------------------------------
//        Online status
//----------------------------------------

    protected boolean isOnline() {
        return Settings.isOnline(getApplicationContext());
    }

    /**
     * Shows offline alert.
     */
    protected void showAlertOffline() {
        // Cleared so the offline dialog does not stop the music.
        stop_sound = false;
        Settings.showAlertOffline(BaseActivity.this);
    }

//----------------------------------------
//        App Updating
//----------------------------------------

    /**
     * Update Apps for you list.
     */
    protected boolean updateA4U() {
        // Starts the download service with the app type as the APP_TYPE extra. Returns false and
        // starts nothing when offline.
        if (Settings.isOnline(BaseActivity.this)) {
            startService(new Intent(this, A4UDownloader.class).putExtra("APP_TYPE", getAppType()));
            return true;
        }
        return false;
    }


    /**
     * FINISH_REQUEST closes this activity and BUY_ADBLOCK starts the ad-removal purchase. Any
     * other action is ignored.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST")) {
                finish();
            } else if (intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK")) {
                buyAdblock();
            }
        }
    }

}
