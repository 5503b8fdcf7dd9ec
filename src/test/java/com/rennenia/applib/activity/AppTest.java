/*
 * Base for Robolectric tests that start MainActivity through its full lifecycle and then act on it
 * with taps, touch events and clock moves. start() keeps the controller in a field so subclasses
 * can drive later lifecycle steps, while the other helpers work on the shared application, its
 * main looper and the given activity. The scan helpers build on each other: scanToResult holds the
 * scan box through hold, then polls screen while idling the main looper until the result page
 * shows.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.rennenia.applib.logic.Settings;
import com.rennenia.moodscanner.R;
import com.rennenia.moodscanner.activity.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Starts the app as its launcher does, and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by start(); it is null until then, so lifecycle calls on it need start() first.
     */
    protected ActivityController<MainActivity> controller;

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks posted during startup, such as the ads' no-fill answers that AdRequest
        // posts to the main looper, before the test looks at the views.
        idle();
        return controller.get();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due at the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void offline() {
        // With no active network the app takes its offline branches, as the tests that then expect
        // the OFFLINE alert show; the setting lasts for the rest of the test.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The activity started last, and forgets the others. */
    protected static Intent lastStarted() {
        Intent last = null;
        // Drains the queue of started activities, so a later call sees only activities started
        // after this one, and it fails when nothing was started since the last drain.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) last = next;
        assertNotNull(last);
        return last;
    }

    /** The alert that Settings started last, of the given kind, as its own screen. */
    protected static AlertActivity alert(int kind) {
        Intent intent = lastStarted();
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing kind extra fail the check.
        assertEquals(kind, intent.getIntExtra(AlertActivity.KIND, -1));
        // Robolectric records started activities without launching them, so the alert is built
        // here from the recorded intent.
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    /** Taps side-menu entry 0..3, or the footer at 4. */
    protected static View menuEntry(MainActivity activity, int entry) {
        ListView menu = activity.findViewById(R.id.listview_drawer);
        // Adapter position 0 is skipped, so entry 3 reads position 4; with a null convertView the
        // adapter builds a fresh view, and clicking it runs the listener the adapter attached.
        return menu.getAdapter().getView(entry + 1, null, menu);
    }

    protected static void assertAdsShown(MainActivity activity, boolean shown) {
        assertEquals(shown, !Settings.isAdBlocked(app()));
        RelativeLayout ads = activity.findViewById(R.id.ad_view_layout);
        // Hidden ads must be INVISIBLE rather than GONE, and the layout must hold exactly two
        // children.
        assertEquals(2, ads.getChildCount());
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, ads.getChildAt(0).getVisibility());
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, ads.getChildAt(1).getVisibility());
    }

    protected static void hold(MainActivity activity, long millis) {
        View box = activity.findViewById(R.id.scaner_box);
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only the clock moves between the down and up events, so any time the app reads from
        // SystemClock across the hold grows by exactly millis; both events carry time 0 at point
        // 0,0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    protected static int screen(MainActivity activity) {
        // Tests read 0 as the scan page and 2 as the result page.
        return ((ViewFlipper) activity.findViewById(R.id.scanner_flipper)).getDisplayedChild();
    }

    /** Holds the scanner long enough and waits for the calculation to end. */
    protected static void scanToResult(MainActivity activity) throws InterruptedException {
        hold(activity, 7000);
        // Waits in real time for up to 10 seconds, sleeping 20 ms a round so work on other threads
        // can go on, and idling so what they post to the main looper is applied.
        for (long end = System.currentTimeMillis() + 10000; screen(activity) != 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        // Fails here when 10 seconds pass without reaching the result page.
        assertEquals(2, screen(activity));
    }
}
