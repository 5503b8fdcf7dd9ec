package com.rennenia.applib.logic;

/**
 * What BillingHelper needs from the app's config.
 */
public class BillingConfig {

    private final String adblockItemID;

    /**
     * Built only by AppLibConfig, from the applib_google_play_adblock_item_id string.
     */
    BillingConfig(String adblockItemID) {
        this.adblockItemID = adblockItemID;
    }

    /**
     * @return the Google Play item id of "remove ads"
     */
    public String getAdblockItemID() {
        return adblockItemID;
    }
}
