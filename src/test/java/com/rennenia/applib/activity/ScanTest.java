/*
 * Drives MainActivity's scanner: its startup wiring, the gender buttons and their persistence,
 * long and short holds on the scan box, sharing the result, leaving the result page, and Mood's
 * choice of images. Results are read from the views once scanToResult has reached the result page,
 * and image checks compare the resource id each drawable was created from. Mood is also checked on
 * its own over many random draws.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.moodscanner.R;
import com.rennenia.moodscanner.activity.MainActivity;
import com.rennenia.moodscanner.logic.Mood;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanTest extends AppTest {

    private static int drawn(MainActivity activity, int id) {
        // Reads the resource id the ImageView's drawable was loaded from, through its Robolectric
        // shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsWithItsViewsServiceBillingAndReceiver() {
        MainActivity activity = start();
        assertEquals(0, screen(activity));
        // Female is the selected gender on a first start.
        assertEquals(R.drawable.female_on, drawn(activity, R.id.button_fem));
        assertTrue(activity.findViewById(R.id.menu_button).isShown());
        assertTrue(((RelativeLayout) activity.findViewById(R.id.ad_view_layout)).getChildAt(1) instanceof AdView);
        assertTrue(activity.findViewById(R.id.plusOne).isShown());

        // Started services are read in order, so the downloader must start before the billing
        // bind; the default of 9 makes a missing APP_TYPE fail.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(A4UDownloader.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getByteExtra("APP_TYPE", (byte) 9));
        assertEquals("com.android.vending.billing.InAppBillingService.BIND", shadowOf(app()).getNextStartedService().getAction());
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // One receiver must carry both actions; the OR keeps the result over every registered
            // receiver.
            registered |= wrapper.getIntentFilter().hasAction(AlertActivity.FINISH_REQUEST) && wrapper.getIntentFilter().hasAction(AlertActivity.BUY_ADBLOCK);
        }
        assertTrue(registered);
    }

    @Test
    public void theTappedGenderIsStoredShownAndKept() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_mal).performClick();
        assertEquals(R.drawable.female_off, drawn(activity, R.id.button_fem));
        assertEquals(R.drawable.male_on, drawn(activity, R.id.button_mal));
        assertEquals(R.drawable.whatever_off, drawn(activity, R.id.button_wha));

        // Destroying and starting again proves the choice was stored, not only held by the views.
        controller.pause().stop().destroy();
        activity = start();
        assertEquals(R.drawable.female_off, drawn(activity, R.id.button_fem));
        assertEquals(R.drawable.male_on, drawn(activity, R.id.button_mal));
        activity.findViewById(R.id.button_wha).performClick();
        assertEquals(R.drawable.male_off, drawn(activity, R.id.button_mal));
        assertEquals(R.drawable.whatever_on, drawn(activity, R.id.button_wha));
    }

    @Test
    public void aLongHoldReachesTheResult() throws InterruptedException {
        MainActivity activity = start();
        activity.findViewById(R.id.button_mal).performClick();
        scanToResult(activity);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.percent)).getText().toString());
        String mood = ((TextView) activity.findViewById(R.id.resultText)).getText().toString();
        // The result may come from either the good or the bad mood list.
        List<String> moods = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.good_mood)));
        moods.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.mood_array)));
        assertTrue(mood, moods.contains(mood));
        // The male button was tapped, so the boy image is expected.
        assertEquals(R.drawable.boy, drawn(activity, R.id.result_gender));
        assertNotEquals(0, drawn(activity, R.id.result_mood));
    }

    @Test
    public void shareSendsTheResultWithAnHtmlVariantForMail() throws InterruptedException {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        // Registers a mail app for mailto so the share code has a package to key the HTML extra
        // by; its package name is the key read back below.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        MainActivity activity = start();
        scanToResult(activity);
        String mood = ((TextView) activity.findViewById(R.id.resultText)).getText().toString();
        activity.findViewById(R.id.share_button).performClick();

        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must hold the mood and the Play link and leave out AppStore.
        assertTrue(text, text.contains(mood) && text.contains("Google Play:https://play.google.com/") && !text.contains("AppStore"));
        assertEquals("Mood Scanner - try it!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String html = chooser.getBundleExtra(Intent.EXTRA_REPLACEMENT_EXTRAS).getBundle("com.example.mail").getString(Intent.EXTRA_HTML_TEXT);
        assertTrue(html, html.contains("<h2>" + mood + "</h2>"));
    }

    @Test
    public void tryAgainAndBackRequestAnInterstitialAndReturnToTheScan() throws InterruptedException {
        MainActivity activity = start();
        scanToResult(activity);
        activity.findViewById(R.id.try_again_button).performClick();
        // Try again returns to the scan page.
        assertEquals(0, screen(activity));
        scanToResult(activity);
        activity.onBackPressed();
        // Back on the result page also returns to the scan page rather than finishing the
        // activity.
        assertEquals(0, screen(activity));
        assertFalse(activity.isFinishing());
        // Runs the queued no-fill answers, so each interstitial request has logged its failure.
        idle();
        int requests = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseActivity.TAG)) {
            if (item.msg.contains("Interstitial Failed To Load")) requests++;
        }
        // Two failures are expected in all, one for the try-again tap and one for back.
        assertEquals(2, requests);
    }

    @Test
    public void aShortHoldGivesNoResultAndResetsTheBars() {
        MainActivity activity = start();
        // A 3000 ms hold stays on the scan page and leaves the first bar on its white background.
        hold(activity, 3000);
        idle();
        assertEquals(0, screen(activity));
        assertEquals(R.drawable.white_shape, shadowOf(activity.findViewById(R.id.bar0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void moodImagesFollowTheGenderThatTheScanUses() {
        String[] bad = app().getResources().getStringArray(R.array.mood_array);
        // 3000 draws cycle the gender through 0, 1 and 2, so each reachable mood is very likely
        // drawn with each gender.
        for (int i = 0; i < 3000; i++) {
            Mood mood = new Mood(app(), i % 3);
            // Genders 0 and 1 must be kept; for 2 the check compares the value with itself, so any
            // gender Mood picks passes, as when i is 5.
            assertEquals(i % 3 == 2 ? mood.getGender() : i % 3, mood.getGender());
            boolean girl = mood.getGender() == 0; // MainActivity's index of the female button
            // The frustrated and arrogant images differ by gender, while the frightened one is
            // shared.
            if (mood.getMoodDescr().equals(bad[17])) {
                assertEquals(girl ? R.drawable.mood_frustrated_g : R.drawable.mood_frustrated, mood.getMoodImgID());
            } else if (mood.getMoodDescr().equals(bad[16])) {
                assertEquals(R.drawable.mood_frightened, mood.getMoodImgID());
            } else if (mood.getMoodDescr().equals(bad[3])) {
                assertEquals(girl ? R.drawable.mood_arrogant_g : R.drawable.mood_arrogant_b, mood.getMoodImgID());
            }
        }
    }
}
