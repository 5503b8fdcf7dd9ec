/*
 * Reads app-specific values from the app's resources on every call, except the billing and
 * free-apps configs, which are built once with the instance. getInstance keeps a single static
 * instance tied to the application context. logWarn is static, so code without a context, such as
 * the download thread, can log. The store links, ad ids and app type come straight from string and
 * integer resources, so the app sets them by overriding those resources.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.util.Log;

import com.rennenia.applib.R;

/**
 * Everything app-specific that the library needs, read from the app's own resources
 * (res/values/applib_config.xml). One instance per app.
 */
public class AppLibConfig {

    private static final String TAG = "Applib AppLibConfig ";
    /**
     * Shared by every caller in the process. Access is guarded by the synchronized getInstance.
     */
    private static AppLibConfig instance;

    private final Context context;
    private final BillingConfig billingConfig;
    private final AppsForYouConfig appsForYouConfig;
    private boolean debug;

    private AppLibConfig(Context context) {
        this.context = context;
        billingConfig = new BillingConfig(context.getString(R.string.applib_google_play_adblock_item_id));
        appsForYouConfig = new AppsForYouConfig(context);
    }

    public static synchronized AppLibConfig getInstance(Context context) {
        // Only the application context is stored, so the static field never keeps an Activity
        // alive.
        Context app = context.getApplicationContext();
        // A new instance, with fresh billing and free-apps configs, is built only when none exists
        // or the application context differs by identity. Otherwise the cached one is returned.
        if (instance == null || instance.context != app) {
            instance = new AppLibConfig(app);
        }
        return instance;
    }

    public static void logWarn(String msg) {
        Log.w(TAG, "AppLib Warning: " + msg);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * @return 0 Google Play, 1 Samsung Apps, 2 Amazon
     */
    public byte getAppType() {
        // The integer resource is narrowed to a byte. For example, a value of 2 makes isAmazonApp
        // true and is the number A4UDownloader appends to the list address.
        return (byte) context.getResources().getInteger(R.integer.applib_app_type);
    }

    public boolean isSamsungApp() {
        // Compared against the codes listed on getAppType.
        return getAppType() == 1;
    }

    public boolean isAmazonApp() {
        return getAppType() == 2;
    }

    public String appName() {
        return context.getString(R.string.app_name);
    }

    public String getGooglePlayLink() {
        return context.getString(R.string.applib_google_play_link);
    }

    public String getSamsungAppsLink() {
        return context.getString(R.string.applib_samsung_apps_link);
    }

    public String getAppStoreLink() {
        return context.getString(R.string.applib_app_store_link);
    }

    public String getMarketLink() {
        return context.getString(R.string.applib_market_link);
    }

    public String getMarketUri() {
        return context.getString(R.string.applib_market_uri);
    }

    public String getGooglePlusLink() {
        return context.getString(R.string.applib_google_plus_link);
    }

    public String getAdMobUnitID() {
        return context.getString(R.string.applib_admob_unit_id);
    }

    public String getInterstitialID() {
        return context.getString(R.string.applib_interstitial_id);
    }

    public String getSamsungAdblockGroupID() {
        return context.getString(R.string.applib_samsung_adblock_group_id);
    }

    public String getSamsungAdblockItemID() {
        return context.getString(R.string.applib_samsung_adblock_item_id);
    }

    public int getBannerResID() {
        return R.drawable.banner;
    }

    public int getAppIconID() {
        return R.drawable.ic_launcher;
    }

    /**
     * @return the address of the free-apps list; the app type is appended to it
     */
    public String getA4UUrl() {
        return context.getString(R.string.applib_a4u_url);
    }

    public BillingConfig getBillingConfig() {
        return billingConfig;
    }

    public AppsForYouConfig getAppsForYouConfig() {
        return appsForYouConfig;
    }
}
