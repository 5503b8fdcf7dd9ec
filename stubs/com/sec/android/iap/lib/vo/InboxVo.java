/*
 * Stand-in for the Samsung IAP lib (not served by Maven Central): an item the user owns.
 */
package com.sec.android.iap.lib.vo;

public class InboxVo {

    private final String itemId;

    public InboxVo(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
