/*
 * Exercises BaseActivity behaviour through MainActivity and two small activities declared here:
 * the ad placeholder and its market link, ad placement in a bare layout, the spare link button,
 * analytics hits, background sound across pauses, and sign-in without the games service. Analytics
 * hits are found by reading log lines under Tracker's tag, and sound is checked by collecting
 * every MediaPlayer that Robolectric creates while the test runs.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennenia.games.basegameutils.GameHelper.GameHelperListener;
import com.rennenia.moodscanner.R;
import com.rennenia.moodscanner.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class LibraryTest extends AppTest {

    /**
     * Smallest BaseActivity that asks for background sound, giving the raw resource the sound test
     * plays.
     */
    public static class SoundActivity extends BaseActivity implements IBackgroundSoundActivity {
        @Override
        public int getBackgroundSoundID() {
            return R.raw.scan_01;
        }
    }

    public static class GamesActivity extends BaseActivity implements GameHelperListener {
        /**
         * Set by onSignInFailed, so the test can see the listener was called.
         */
        boolean failed;

        @Override
        public void onSignInFailed() {
            failed = true;
        }

        @Override
        public void onSignInSucceeded() {
        }
    }

    @Test
    public void thePlaceholderOpensTheMarketUntilAnAdLoads() {
        MainActivity activity = start();
        activity.findViewById(R.id.ad_image_exa).performClick();
        // With the default network the placeholder opens a market search; after offline() the same
        // tap starts the OFFLINE alert.
        assertEquals("market://search?q=pub:Rennenia", lastStarted().getDataString());
        offline();
        activity.findViewById(R.id.ad_image_exa).performClick();
        alert(AlertActivity.OFFLINE);
    }

    @Test
    public void aBannerLayoutWithoutThePlaceholderStillGetsTheAd() {
        // A BaseActivity with no layout of its own; the test supplies a layout holding only the ad
        // layout id.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RelativeLayout ads = new RelativeLayout(activity);
        ads.setId(R.id.ad_view_layout);
        activity.setContentView(ads);
        // With no placeholder in the layout, child 0 is the view the activity added, and it is
        // visible.
        assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
    }

    @Test
    public void theSparePlusOneButtonOpensTheGooglePlusLink() {
        MainActivity activity = start();
        activity.findViewById(R.id.plusOne).performClick();
        assertEquals(activity.getString(R.string.applib_exa_gplink), lastStarted().getDataString());
    }

    private static String hits() {
        StringBuilder hits = new StringBuilder();
        // Joins every hit logged under the tag, one per line, so a failed check prints all hits as
        // its message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3")) hits.append(item.msg).append('\n');
        return hits.toString();
    }

    @Test
    public void analyticsSendsStartStopAndTheOffEvent() {
        MainActivity activity = start();
        assertTrue(hits(), hits().contains("&ea=start"));
        // Turning analytics off and stopping still sends the stop event, but the off event appears
        // only after a later full restart-to-stop cycle.
        activity.setAnalytics(false);
        controller.pause().stop();
        assertTrue(hits(), hits().contains("&ea=stop"));
        assertFalse(hits(), hits().contains("AnalyticsOFF"));
        controller.restart().start().resume().pause().stop();
        assertTrue(hits(), hits().contains("&ea=AnalyticsOFF"));
    }

    @Test
    public void backgroundSoundPlaysWhileResumedAndOverTheLibrarysAlerts() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // Every data source reports 1000 ms of length and no preparation delay, so the player can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ActivityController<SoundActivity> sound = Robolectric.buildActivity(SoundActivity.class).setup();
        // Setup creates one looping player that is already playing, and a focus change creates no
        // second one.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
        sound.get().onWindowFocusChanged(true);
        assertEquals(1, players.size());

        // With one of the library's alerts shown, a pause keeps the player going.
        sound.get().showAlertOffline();
        sound.pause();
        assertTrue(players.get(0).isPlaying());
        // A plain pause after that releases the player, leaving it in the END state.
        sound.resume().pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void signInFailsWithoutTheService() {
        GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
        // No games service can be bound under Robolectric, so setup reports failure to the
        // listener and the helper records an error.
        assertTrue(games.failed);
        assertTrue(games.hasSignInError());
        assertFalse(games.isSignedIn());
    }
}
