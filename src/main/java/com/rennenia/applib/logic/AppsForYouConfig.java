/*
 * Parses the stored list text on each getter call and reads SharedPreferences every time, so
 * results follow the latest download. column splits the text into lines, splits each line on '|',
 * keeps only lines with exactly four fields and returns one trimmed field from each. Every getter
 * filters the same way, so their arrays line up by index as AlertActivity expects.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-apps list that A4UDownloader last stored: one app a line, name|description|link|icon,
 * where icon names a drawable of this app. Empty before the first download.
 */
public class AppsForYouConfig {

    public static final String A4U_LIST = "applib_a4u_list";

    private final Context context;

    AppsForYouConfig(Context context) {
        this.context = context;
    }

    private String[] column(int index) {
        List<String> column = new ArrayList<String>();
        String list = PreferenceManager.getDefaultSharedPreferences(context).getString(A4U_LIST, "");
        for (String line : list.split("\n")) {
            String[] app = line.split("\\|");
            if (app.length == 4) column.add(app[index].trim());
        }
        return column.toArray(new String[0]);
    }

    public String[] getAppsNames() {
        return column(0);
    }

    public String[] getAppsDescriptions() {
        return column(1);
    }

    public String[] getAppsLinks() {
        return column(2);
    }

    public int[] getAppsIconIDs() {
        String[] icons = column(3);
        int[] ids = new int[icons.length];
        for (int i = 0; i < icons.length; i++) {
            // getIdentifier returns 0 when the package has no drawable of that name.
            ids[i] = context.getResources().getIdentifier(icons[i], "drawable", context.getPackageName());
        }
        return ids;
    }
}
