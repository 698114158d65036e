package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers analytics service, which is not served here. Events are written to the
 * log; nothing is sent.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom: " + event.getName());
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view: " + event.getContentName());
    }
}
