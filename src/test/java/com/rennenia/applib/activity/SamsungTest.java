/*
 * Reruns the purchase checks with AppLibConfig's app type and remove-ads item replaced by the
 * SamsungBuild shadow. The logic package must be instrumented for Robolectric to apply that shadow
 * to AppLibConfig. An item owned in SamsungIapHelper before start() must be restored on bind,
 * including under an Arabic locale.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;

import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.moodscanner.activity.MainActivity;
import com.sec.android.iap.lib.helper.SamsungIapHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * The app as its Samsung Apps build: the same code, with a config that gives app type 1 and the
 * Samsung "remove ads" item.
 */
@Config(instrumentedPackages = "com.rennenia.applib.logic", shadows = SamsungTest.SamsungBuild.class)
public class SamsungTest extends AppTest {

    /**
     * Both owned by the test and returned by the shadow as the item id, so the owned item matches
     * the one the app looks for.
     */
    private static final String ITEM = "000000000001";

    @Implements(AppLibConfig.class)
    public static class SamsungBuild {
        @Implementation
        public byte getAppType() {
            return 1;
        }

        @Implementation
        public String getSamsungAdblockGroupID() {
            return "100000000001";
        }

        @Implementation
        public String getSamsungAdblockItemID() {
            return ITEM;
        }
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void anOwnedItemIsRestoredOnBindInALocaleWithOtherDigits() {
        // Confirms the qualifier set the default locale before the restore is checked under it.
        assertEquals("ar", Locale.getDefault().getLanguage());
        // Owned before start(), because owned items are read when the helper binds.
        SamsungIapHelper.getInstance(app(), 0).own(ITEM);
        MainActivity activity = start();
        assertAdsShown(activity, false);
    }

    @Test
    public void removeAdsUnpaidLeavesAdsOn() {
        MainActivity activity = start();
        // Same unpaid tap as in BillingTest, now through the config that SamsungBuild gives.
        menuEntry(activity, 3).performClick();
        idle();
        assertAdsShown(activity, true);
    }
}
