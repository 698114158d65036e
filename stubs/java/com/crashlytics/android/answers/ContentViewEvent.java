package com.crashlytics.android.answers;

/**
 * Stand-in for an Answers content view event (see Answers): the name of the content viewed.
 */
public class ContentViewEvent {

    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    String getContentName() {
        return contentName;
    }
}
