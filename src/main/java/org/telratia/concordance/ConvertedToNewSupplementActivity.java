/*
 * Shows the new-SAT total converted from old critical reading plus math, received as the
 * "crAndMTotal" extra, above an HTML help text. If the key is missing it shows "N/A". If there are
 * no extras at all, the text view keeps its layout value. A screen view is logged on every resume.
 */
package org.telratia.concordance;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class ConvertedToNewSupplementActivity extends AutoScrollActivity {

    private static final String LOG_TAG = "ConvToNewSuppl";

    private TextView crAndMScore;

    @Override
    public String getLogTag() {
        return null;
    }

    @Override
    protected void onCreate (final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_to_new_supplement);

        crAndMScore = (TextView) findViewById(R.id.newConvTotalCrAndM);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String crAndMTotal = extras.getString("crAndMTotal", "N/A");
            crAndMScore.setText(crAndMTotal);
        }
        setupToolbar(getString(R.string.appbar_title_score_conv),
                getResources().getColor(R.color.backgroundOrange),
                getResources().getColor(R.color.statusBarOrange));

        // load rich text in content box
        TextView contentView = (TextView) findViewById(R.id.helpContent);
        // Html.fromHtml turns the string resource's markup into styled text, so tags are rendered
        // rather than shown literally.
        contentView.setText(Html.fromHtml(getString(R.string.whyTwoTotalScoresContentId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackState("concord.O2NcrmOnly", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("O2NcrmOnly"));
    }
}
