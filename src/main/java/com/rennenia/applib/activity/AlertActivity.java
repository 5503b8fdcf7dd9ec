/*
 * Turns the intent's KIND extra into one AlertDialog. OFFLINE, and any unknown kind, only informs.
 * RATE_US records the rating through Settings and opens LINK. FREE_APPS lists NAMES with
 * DESCRIPTIONS and ICONS and opens the tapped entry of LINKS. REMOVE_ADS offers the purchase. The
 * Exit and Buy buttons act only by broadcasting, and the receiver in this app does the work.
 * Dismissing the dialog by any route finishes the activity, so it never stays open without its
 * dialog.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennenia.applib.R;
import com.rennenia.applib.logic.Settings;

/**
 * The library's alert screen (offline, rate us, free apps for you, remove ads). Settings starts it
 * with the kind of alert and its data as extras, so the calling activity is paused behind it. It
 * shows the alert as a dialog, sends FINISH_REQUEST or BUY_ADBLOCK to this app only, and closes
 * with the dialog.
 */
public class AlertActivity extends Activity {

    /**
     * A receiver must register for these exact strings to hear Exit or Buy.
     */
    public static final String FINISH_REQUEST = "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST";
    public static final String BUY_ADBLOCK = "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK";

    /**
     * Settings writes these keys and this class reads them, so renaming one side alone breaks the
     * alert.
     */
    public static final String KIND = "kind", LINK = "link", ICON = "icon", NAMES = "names",
            DESCRIPTIONS = "descriptions", LINKS = "links", ICONS = "icons";
    /**
     * Values of KIND. A missing extra or any other value falls through to the offline dialog.
     */
    public static final int OFFLINE = 0, RATE_US = 1, FREE_APPS = 2, REMOVE_ADS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (intent.getIntExtra(KIND, OFFLINE)) {
            case RATE_US:
                // A missing ICON extra gives 0, which AlertDialog treats as no icon.
                builder.setIcon(intent.getIntExtra(ICON, 0))
                        .setTitle(R.string.applib_alert_rate_title)
                        .setMessage(R.string.applib_alert_rate_message)
                        .setPositiveButton(R.string.applib_alert_rate_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rating is stored before the store opens, so the rate prompt
                                // stays off even if the user backs out of the store.
                                Settings.setRated(AlertActivity.this);
                                open(intent.getStringExtra(LINK));
                            }
                        })
                        .setNegativeButton(R.string.applib_alert_exit_button, broadcast(FINISH_REQUEST));
                break;
            case FREE_APPS:
                // The four arrays are matched by index, and names sets the row count, so
                // descriptions, links and icons must each be at least as long.
                String[] names = intent.getStringArrayExtra(NAMES);
                String[] descriptions = intent.getStringArrayExtra(DESCRIPTIONS);
                final String[] links = intent.getStringArrayExtra(LINKS);
                final int[] icons = intent.getIntArrayExtra(ICONS);
                // Each row is the name, a line break, then the description, e.g. "Color Quiz\nName
                // the colour before time runs out".
                String[] rows = new String[names.length];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = names[i] + "\n" + descriptions[i];
                }
                builder.setTitle(R.string.applib_alert_free_apps_title)
                        .setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView row = (TextView) super.getView(position, convertView, parent);
                                // Reuses the platform's one-line row and puts icons[position] at
                                // its left. An id of 0, which AppsForYouConfig gives for an
                                // unknown drawable name, leaves the row without an icon.
                                row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
                                return row;
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's position, the same index used for
                                // names and icons.
                                open(links[which]);
                            }
                        })
                        .setNegativeButton(R.string.applib_alert_exit_button, broadcast(FINISH_REQUEST));
                break;
            case REMOVE_ADS:
                builder.setTitle(R.string.applib_alert_remove_ads_title)
                        .setMessage(R.string.applib_alert_remove_ads_message)
                        .setPositiveButton(R.string.applib_alert_buy_button, broadcast(BUY_ADBLOCK))
                        .setNegativeButton(android.R.string.cancel, null);
                break;
            default:
                builder.setTitle(R.string.applib_alert_offline_title)
                        .setMessage(R.string.applib_alert_offline_message)
                        .setPositiveButton(android.R.string.ok, null);
        }
        // Every button dismisses the dialog after its listener runs, and back cancels it, so this
        // one listener ends the activity for every kind.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).show();
    }

    private void open(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * A button that sends the action to this app only.
     */
    private DialogInterface.OnClickListener broadcast(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setPackage limits delivery to receivers inside this app.
                sendBroadcast(new Intent(action).setPackage(getPackageName()));
            }
        };
    }
}
