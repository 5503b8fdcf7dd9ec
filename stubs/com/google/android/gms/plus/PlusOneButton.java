/*
 * Stand-in for Google+'s +1 button (not served by Maven Central): a plain view that a layout can
 * hold; initialize keeps the URL to +1.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing, unlike the real button.
 */
public class PlusOneButton extends View {

    private String url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }
}
