/*
 * Stand-in for the Samsung IAP lib's helper (not served by Maven Central; the Samsung Apps billing
 * service is not rebuilt): binding succeeds, the inbox lists nothing owned, and a payment comes
 * back canceled.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public class SamsungIapHelper {

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    private static SamsungIapHelper instance;

    public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
        if (instance == null) instance = new SamsungIapHelper();
        return instance;
    }

    public void bindIapService(OnIapBindListener listener) {
        listener.onBindIapFinished(IAP_ERROR_NONE);
    }

    public void getItemInboxList(String groupId, int startNum, int endNum, String startDate, String endDate, OnGetInboxListener listener) {
        listener.onGetItemInbox(new ErrorVo(IAP_ERROR_NONE), new ArrayList<InboxVo>());
    }

    public void startPayment(String groupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
        listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED), null);
    }

    public void dispose() {
    }
}
