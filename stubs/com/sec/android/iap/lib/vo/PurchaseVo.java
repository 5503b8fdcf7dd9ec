/*
 * Stand-in for the Samsung IAP lib (not served by Maven Central): a finished purchase.
 */
package com.sec.android.iap.lib.vo;

/**
 * Empty, unlike the library's, which carries the purchase details.
 */
public class PurchaseVo {
}
