/*
 * Robolectric tests that start the app's MainActivity and check the library's menus and alerts end
 * to end. They cover the about dialog, the share text, the store and Facebook links with their
 * offline fallback, the rate then free-apps back-press sequence, the remove-ads alert on every
 * fifth start and its purchase, free apps downloaded from a local A4U server, and per-tag
 * interstitial counting. Dialogs are read from ShadowDialog's latest dialog, and started
 * activities and services from the shadow application.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.moodscanner.R;
import com.rennenia.moodscanner.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import a4u.A4UServer;

public class AlertsTest extends AppTest {

    private static AlertDialog dialog() {
        // The cast holds only after an AlertDialog has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // getButton works only on a dialog that has already been shown.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity activity = start();
        menuEntry(activity, 0).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0.12", ((TextView) about.findViewById(R.id.about_us_ver)).getText().toString());
    }

    @Test
    public void shareAppSendsTheStoreLinksThatAreNotNolink() {
        MainActivity activity = start();
        menuEntry(activity, 1).performClick();
        Intent send = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Google Play and Samsung Apps appear with no AppStore line, as shareAll drops a "nolink"
        // link.
        assertEquals("I have found a great app: Mood Scanner. Get it here:\n"
                + "\nGoogle Play:https://play.google.com/store/apps/details?id=com.rennenia.moodscanner\n"
                + "\nSamsung Apps:samsungapps://ProductDetail/com.rennenia.moodscanner\n\nHave fun!", text);
    }

    @Test
    public void otherAppsAndFacebookOpenTheirLinksOrTheOfflineAlert() {
        MainActivity activity = start();
        menuEntry(activity, 2).performClick();
        assertEquals("market://search?q=pub:Rennenia", lastStarted().getDataString());
        menuEntry(activity, 4).findViewById(R.id.button_facebook).performClick();
        assertEquals(activity.getString(R.string.applib_exa_fblink), lastStarted().getDataString());

        // After offline(), both menu actions must show the OFFLINE alert instead of launching a
        // link.
        offline();
        menuEntry(activity, 2).performClick();
        alert(AlertActivity.OFFLINE);
        menuEntry(activity, 4).findViewById(R.id.button_facebook).performClick();
        alert(AlertActivity.OFFLINE);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void backAsksForARatingUntilRatedAndExitCloses() {
        MainActivity activity = start();
        // The first back press shows the rate alert. Rate opens the market details link and leaves
        // the main activity running.
        activity.onBackPressed();
        alert(AlertActivity.RATE_US);
        assertEquals(activity.getString(R.string.applib_alert_rate_title), shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.rennenia.moodscanner", lastStarted().getDataString());
        assertFalse(activity.isFinishing());

        // With the rating now stored, back shows the free-apps alert. Exit finishes that alert
        // and, through FINISH_REQUEST, the main activity too.
        activity.onBackPressed();
        AlertActivity freeApps = alert(AlertActivity.FREE_APPS);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(freeApps.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAdsAlertComesEveryFifthStartAndItsBuyStartsThePurchase() {
        start();
        // The first start plus three cycles make four counts, below five, so no activity starts.
        // The cycle below is the fifth and brings the alert.
        for (int i = 0; i < 3; i++) controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(app()).getNextStartedActivity());
        controller.pause().stop().restart().start().resume();
        alert(AlertActivity.REMOVE_ADS);
        press(DialogInterface.BUTTON_POSITIVE);
        // The test takes a ProgressDialog showing after Buy as the sign that the purchase began.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void downloadedFreeAppsAreShownOnBack() throws Exception {
        // The server is stopped in finally, so a failed assertion still frees the port.
        HttpServer server = A4UServer.start(A4UServer.PORT, new File("stubs/a4u"));
        try {
            MainActivity activity = start();
            // Starting MainActivity must have requested the downloader service, and its intent,
            // with APP_TYPE, drives the service here.
            Intent update = shadowOf(app()).getNextStartedService();
            // onStartCommand downloads on its own thread, hence the polling loop that follows.
            Robolectric.buildService(A4UDownloader.class, update).create().startCommand(0, 1);
            // Polls every 20 ms for up to 10 s until parsed names appear. On timeout the loop ends
            // and the assertions below decide.
            for (long end = System.currentTimeMillis() + 10000; AppLibConfig.getInstance(app()).getAppsForYouConfig().getAppsNames().length == 0
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            // Marking the app rated sends the back press straight to the free-apps alert.
            Settings.setRated(app());
            activity.onBackPressed();
            alert(AlertActivity.FREE_APPS);
            // The stub list must have three well-formed four-field lines.
            assertEquals(3, dialog().getListView().getAdapter().getCount());
            assertEquals("Color Quiz\nName the colour before time runs out", ((TextView) dialog().getListView().getAdapter()
                    .getView(0, null, dialog().getListView())).getText().toString());
            // Position 1 opens links[1], the second app's link.
            dialog().getListView().performItemClick(null, 1, 1);
            assertEquals("market://details?id=com.example.dailyriddle", lastStarted().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void interstitialFiresOnEveryXthCallPerTag() {
        MainActivity activity = start();
        // Default tag: calls 1 and 2 are false, 3 is true, 4 is false. Tag "other": call 1 is
        // false, 2 is true. Interleaving the two tags shows the counters are independent.
        assertFalse(activity.interstitial(3));
        assertFalse(activity.interstitial(3));
        assertFalse(activity.interstitial(2, "other"));
        assertTrue(activity.interstitial(3));
        assertTrue(activity.interstitial(2, "other"));
        assertFalse(activity.interstitial(3));
        idle();
        int requests = 0;
        // Each trigger that fired is expected to leave one failed-load line under
        // BaseActivity.TAG, so two triggers give 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseActivity.TAG)) {
            if (item.msg.contains("Interstitial Failed To Load")) requests++;
        }
        assertEquals(2, requests);
    }
}
