package com.jalrorio.n301.Util;

import android.app.Activity;

/**
 * Knows which of the app's screens is showing. StackActivity keeps it current.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    private Activity foregroundActivity;

    public static ActivityStack getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return foregroundActivity != null;
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    void setForegroundActivity(Activity activity) {
        foregroundActivity = activity;
    }
}
