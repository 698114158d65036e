/*
 * Help screen under an orange toolbar. It renders an HTML string resource into a TextView and
 * reports a view to both analytics services on each resume.
 */
package org.telratia.concordance;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class ConvertedToNewHelpActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_to_new_help);
        setupToolbar(getString(R.string.scoresNotAddingUp),
                getResources().getColor(R.color.backgroundOrange),
                getResources().getColor(R.color.statusBarOrange));

        TextView helpContent = (TextView) findViewById(R.id.helpContent);
        // Html.fromHtml turns the markup in the resource into styled text; plain setText would
        // show the tags literally.
        helpContent.setText(Html.fromHtml(getString(R.string.whySectionsDontAddUpToTotalContentId)));
    }

    @Override
    protected void onResume() {
        // Counted on every resume, not just when the screen is first created.
        super.onResume();
        Analytics.trackState("concord.O2NwhyNotAddUp", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("O2NwhyNotAddUp"));
    }
}
