/*
 * Stand-in for the Samsung IAP lib (not served by Maven Central): a call's result, 0 for success.
 */
package com.sec.android.iap.lib.vo;

public class ErrorVo {

    private final int errorCode;

    public ErrorVo(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
