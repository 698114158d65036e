/*
 * Shows the old-scale Critical Reading plus Math total passed from ConvertedToOldScoresActivity,
 * with an HTML explanation of why there are two totals. onCreate reads the "crAndMTotal" extra and
 * renders the help string; onResume logs the screen view.
 */
package org.telratia.concordance;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class ConvertedToOldSupplementActivity extends AutoScrollActivity {

    // LOG_TAG should be <= 23 characters
    private static final String LOG_TAG = "ConvToOldSuppl";

    @Override
    public String getLogTag() {
        return null;
    }

    private TextView crAndMScore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_to_old_supplement);

        crAndMScore = (TextView) findViewById(R.id.oldConvTotalCrAndM);
        Bundle extras = getIntent().getExtras();
        // With no extras, the view keeps its layout text. With extras that lack the key, it shows
        // "N/A".
        if (extras != null) {
            String crAndMTotal = extras.getString("crAndMTotal", "N/A");
            crAndMScore.setText(crAndMTotal);
        }

        setupToolbar(getString(R.string.appbar_title_score_conv), getResources().getColor(R.color.backgroundGreen),
                getResources().getColor(R.color.statusBarGreen));

        // set explanation text from html string in strings.xml
        TextView contentView = (TextView) findViewById(R.id.helpContent);
        // Html.fromHtml turns the markup in the string resource into styled text.
        contentView.setText(Html.fromHtml(getString(R.string.whyTwoTotalScoresContentId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen counts as another view.
        Analytics.trackState("concord.N2O1600", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("N2O1600"));
    }

}
