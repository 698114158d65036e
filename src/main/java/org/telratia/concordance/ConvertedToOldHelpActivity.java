/*
 * Help screen with a green toolbar that renders an HTML string resource as its content and records
 * a screen view on every resume.
 */
package org.telratia.concordance;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class ConvertedToOldHelpActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_to_old_help);
        setupToolbar(getString(R.string.scoresNotAddingUp),
                getResources().getColor(R.color.backgroundGreen),
                getResources().getColor(R.color.statusBarGreen));

        // load rich text in content box
        TextView contentView = (TextView) findViewById(R.id.helpContent);
        // The resource holds markup, so it goes through Html.fromHtml to display as styled text
        // instead of raw tags.
        contentView.setText(Html.fromHtml(getString(R.string.whySectionsDontAddUpToTotalContentId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackState("concord.N2OwhyNotAddUp", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("N2OwhyNotAddUp"));
    }
}
