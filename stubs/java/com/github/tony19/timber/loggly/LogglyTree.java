package com.github.tony19.timber.loggly;

import android.util.Log;

import timber.log.Timber;

/**
 * Stand-in for the Timber tree that sends log lines to the Loggly service, which is not served
 * here. It writes them to android.util.Log under the tree's tag; nothing is sent.
 */
public class LogglyTree extends Timber.Tree {

    public LogglyTree(String token) {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? "Loggly" : tag, message);
    }
}
