/*
 * Static helpers shared by the library's activities: connectivity and Play-services checks, stored
 * flags, per-tag call counters, launchers for AlertActivity's four dialogs, share choosers,
 * vibration, and one looping background MediaPlayer. Each write uses commit, which is synchronous,
 * so the value is stored when the call returns. The alert helpers only pack extras and start
 * AlertActivity, and its Exit and Buy buttons report back by broadcast. The player and its
 * resource id are static, so all activities in the process share one background sound.
 */
package com.rennenia.applib.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;

import com.rennenia.applib.R;
import com.rennenia.applib.activity.AlertActivity;

/**
 * The library's helpers. Their state lives in the app's default SharedPreferences.
 */
public class Settings {

    private static final String AD_BLOCKED = "applib_ad_blocked";
    private static final String PURCHASES_RESTORED = "applib_purchases_restored";
    private static final String RATED = "applib_rated";
    private static final String SOUND_FX = "applib_sound_fx";
    private static final String SOUND_BG = "applib_sound_bg";
    private static final String ANALYTICS = "applib_analytics";
    /**
     * The tag is appended, so tag "other" counts under applib_counter_other and each tag keeps its
     * own count.
     */
    private static final String COUNTER = "applib_counter_";
    private static final String AD_ALERT_TAG = "APPLIB_AD_ALERT";

    private static int soundId;
    /**
     * The resource of the current player, compared so that the same sound is not restarted.
     */
    private static int playingId;
    private static MediaPlayer player;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline.
        return network != null && network.isConnected();
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // Returns true whenever the package manager knows the Play services package, whatever
            // its version.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAdBlocked(Context context) {
        return prefs(context).getBoolean(AD_BLOCKED, false);
    }

    public static void setAdBlocked(Context context, boolean blocked) {
        prefs(context).edit().putBoolean(AD_BLOCKED, blocked).commit();
    }

    public static boolean arePurchasesRestored(Context context) {
        return prefs(context).getBoolean(PURCHASES_RESTORED, false);
    }

    public static void setPurchasesRestored(Context context, boolean restored) {
        prefs(context).edit().putBoolean(PURCHASES_RESTORED, restored).commit();
    }

    /**
     * Counts the calls per tag.
     *
     * @return true on every x-th call for this tag
     */
    public static boolean countingTrigger(Context context, String tag, int x) {
        // The count is read and then written in two steps. With x=5, calls 1 to 4 return false and
        // calls 5 and 10 return true. An x of 0 throws ArithmeticException at the modulo.
        int count = prefs(context).getInt(COUNTER + tag, 0) + 1;
        prefs(context).edit().putInt(COUNTER + tag, count).commit();
        return count % x == 0;
    }

    /**
     * @return true on every fifth call while ads are not blocked
     */
    public static boolean showAdAlert(Context context) {
        // Short-circuits, so while ads are blocked the counter does not advance.
        return !isAdBlocked(context) && countingTrigger(context, AD_ALERT_TAG, 5);
    }

    public static boolean showRateAlert(Context context) {
        // A fresh install has no flag, so it asks until setRated runs.
        return !prefs(context).getBoolean(RATED, false);
    }

    public static void setRated(Context context) {
        prefs(context).edit().putBoolean(RATED, true).commit();
    }

    private static void alert(Activity activity, int kind, Intent data) {
        // setClass makes the caller's intent explicit for AlertActivity, and KIND is added to
        // whatever extras it already carries.
        activity.startActivity(data.setClass(activity, AlertActivity.class).putExtra(AlertActivity.KIND, kind));
    }

    public static void showAlertOffline(Activity activity) {
        alert(activity, AlertActivity.OFFLINE, new Intent());
    }

    /**
     * The remove-ads alert: its Buy sends BUY_ADBLOCK.
     */
    public static void removeAds(Activity activity) {
        alert(activity, AlertActivity.REMOVE_ADS, new Intent());
    }

    /**
     * The rate-us alert: Rate opens marketLink and records the rating, Exit sends FINISH_REQUEST.
     */
    public static void rateUs(Activity activity, String marketLink, int iconID) {
        alert(activity, AlertActivity.RATE_US, new Intent().putExtra(AlertActivity.LINK, marketLink).putExtra(AlertActivity.ICON, iconID));
    }

    /**
     * The free-apps alert: tapping an app opens its link, Exit sends FINISH_REQUEST.
     */
    public static void freeAppsAsync(Activity activity, String[] names, String[] descriptions, String[] links, int[] iconIDs, byte appType) {
        // The arrays travel as extras and AlertActivity pairs them by index, so callers must keep
        // them in the same order.
        alert(activity, AlertActivity.FREE_APPS, new Intent().putExtra(AlertActivity.NAMES, names)
                .putExtra(AlertActivity.DESCRIPTIONS, descriptions).putExtra(AlertActivity.LINKS, links)
                .putExtra(AlertActivity.ICONS, iconIDs));
    }

    /**
     * Opens a chooser titled question to send message with subject title. Mail apps get
     * mailMessage as HTML instead.
     */
    public static void share(Activity activity, String question, String message, String title, String mailMessage) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, message);
        Bundle mail = new Bundle();
        // Mail apps get the HTML both as styled text and as raw EXTRA_HTML_TEXT.
        mail.putCharSequence(Intent.EXTRA_TEXT, Html.fromHtml(mailMessage));
        mail.putString(Intent.EXTRA_HTML_TEXT, mailMessage);
        Bundle replacements = new Bundle();
        // Collects every package that handles a mailto SENDTO. EXTRA_REPLACEMENT_EXTRAS makes the
        // chooser swap in the mail bundle when the user picks one of them.
        for (ResolveInfo app : activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)) {
            replacements.putBundle(app.activityInfo.packageName, mail);
        }
        activity.startActivity(Intent.createChooser(send, question).putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacements));
    }

    /**
     * Shares the app itself, with each store link that is not "nolink".
     */
    public static void shareAll(Activity activity, String appName, String gpLink, String saLink, String asLink) {
        // With gpLink set and both other links "nolink", only the Google Play line appears. Each
        // included link sits between two line breaks.
        String message = activity.getString(R.string.applib_share_other_part1) + appName + activity.getString(R.string.applib_share_other_part2)
                + (gpLink.equals("nolink") ? "" : "\nGoogle Play:" + gpLink + "\n")
                + (saLink.equals("nolink") ? "" : "\nSamsung Apps:" + saLink + "\n")
                + (asLink.equals("nolink") ? "" : "\nAppStore:" + asLink + "\n")
                + activity.getString(R.string.applib_share_other_part3);
        String mailMessage = activity.getString(R.string.applib_share_mail_part1) + "<b>" + appName + "</b>"
                + (gpLink.equals("nolink") ? "" : "<br />Google Play:<a href=\"" + gpLink + "\">" + appName + "</a>")
                + (saLink.equals("nolink") ? "" : "<br />Samsung Apps:<a href=\"" + saLink + "\">" + appName + "</a>")
                + (asLink.equals("nolink") ? "" : "<br />AppStore:<a href=\"" + asLink + "\">" + appName + "</a>")
                + "<br /><br />" + activity.getString(R.string.applib_share_mail_part2);
        share(activity, activity.getString(R.string.applib_share_alert_title), message,
                appName + activity.getString(R.string.applib_share_subject), mailMessage);
    }

    /**
     * The Vibrator uses repeat as an index into pattern to loop from, and -1 plays the pattern
     * once.
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
    }

    public static void cancelVibration(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    public static boolean isSoundFXOn(Context context) {
        return prefs(context).getBoolean(SOUND_FX, true);
    }

    /**
     * Records the background sound of the activity being created.
     */
    public static void setSoundId(int id) {
        soundId = id;
    }

    /**
     * Loops the sound while the background-sound setting is on. One player plays at a time, and
     * the sound already playing is not restarted.
     */
    public static void startSoundBGIfIsON(Context context, int resId) {
        // The sound is on until the setting is turned off.
        if (!prefs(context).getBoolean(SOUND_BG, true)) return;
        // Resuming an activity with the same sound leaves it playing. A different resId releases
        // the old player and starts the new sound.
        if (player != null && player.isPlaying() && playingId == resId) return;
        stopSoundBG();
        // MediaPlayer.create returns null on failure, and then nothing plays and playingId keeps
        // its old value.
        player = MediaPlayer.create(context, resId);
        if (player != null) {
            playingId = resId;
            player.setLooping(true);
            player.start();
        }
    }

    public static void stopSoundBG() {
        if (player != null) {
            player.release();
            // Nulled so that the next start and the isPlaying check see no player.
            player = null;
        }
    }

    public static void setAnalyticsOn(Context context, boolean on) {
        prefs(context).edit().putBoolean(ANALYTICS, on).commit();
    }

    /**
     * The caller's default applies until setAnalyticsOn has stored a choice.
     */
    public static boolean isAnalyticsOn(Context context, boolean defaultValue) {
        return prefs(context).getBoolean(ANALYTICS, defaultValue);
    }
}
