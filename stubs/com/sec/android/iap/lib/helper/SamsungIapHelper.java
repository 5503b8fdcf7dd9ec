/*
 * Stand-in for the Samsung IAP lib's helper (not served by Maven Central; the Samsung Apps billing
 * service is not rebuilt): binding succeeds, the inbox lists nothing owned, and a payment comes
 * back canceled. Only a test's own call to own() makes it own an item. One helper per app; like
 * the service it binds, it answers later, on the main thread.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public class SamsungIapHelper {

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_BAD_REQUEST = 2;

    private static SamsungIapHelper instance;

    private final Context context;
    private final ArrayList<String> owned = new ArrayList<String>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private SamsungIapHelper(Context context) {
        this.context = context;
    }

    /**
     * mode is ignored; no result here depends on it.
     */
    public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new SamsungIapHelper(app);
        return instance;
    }

    /** For tests only. */
    public void own(String itemId) {
        owned.add(itemId);
    }

    public void bindIapService(final OnIapBindListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBindIapFinished(IAP_ERROR_NONE);
            }
        });
    }

    /** Dates are yyyyMMdd in ASCII digits; any other form is a bad request. */
    public void getItemInboxList(String groupId, int startNum, int endNum, String startDate, String endDate, final OnGetInboxListener listener) {
        final ArrayList<InboxVo> inbox = new ArrayList<InboxVo>();
        final boolean dated = startDate.matches("[0-9]{8}") && endDate.matches("[0-9]{8}");
        if (dated) for (String itemId : owned) inbox.add(new InboxVo(itemId));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetItemInbox(new ErrorVo(dated ? IAP_ERROR_NONE : IAP_ERROR_BAD_REQUEST), inbox);
            }
        });
    }

    public void startPayment(String groupId, String itemId, boolean showSuccessDialog, final OnPaymentListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED), null);
            }
        });
    }

    public void dispose() {
    }
}
