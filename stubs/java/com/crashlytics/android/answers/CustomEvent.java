package com.crashlytics.android.answers;

/**
 * Stand-in for an Answers custom event (see Answers): a named event.
 */
public class CustomEvent {

    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
