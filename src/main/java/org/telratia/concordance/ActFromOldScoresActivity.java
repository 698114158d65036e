/*
 * Shows ACT composite and English/writing scores from the intent extras, under an orange toolbar.
 * The help note appears when either value equals the "N/A" marker. The screen is reported to both
 * analytics services on every resume, under the O2Act name.
 */
package org.telratia.concordance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class ActFromOldScoresActivity extends ToolbarActivity {

    private static final String NA = "N/A";

    private TextView actComposite;
    private TextView actEnglish;
    private TextView notAvailableHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_scores_from_old);
        setupToolbar(getString(R.string.actConversionTitle),
                getResources().getColor(R.color.backgroundOrange),
                getResources().getColor(R.color.statusBarOrange));

        actComposite = (TextView) findViewById(R.id.actCompositeScore);
        actEnglish = (TextView) findViewById(R.id.actEnglishWritingScore);
        notAvailableHelp = (TextView) findViewById(R.id.actHelpNA);

        Bundle bundle = getIntent().getExtras();
        // If there are no extras, nothing is set, and the layout's own text and visibility stay as
        // they are.
        if (bundle != null) {
            String composite = bundle.getString("composite", NA);
            // A key missing from the bundle yields NA, which then counts as unavailable in the
            // check below.
            String english = bundle.getString("english", NA);

            actComposite.setText(composite);
            actEnglish.setText(english);

            // Only an exact, case-sensitive "N/A" turns the note on. Nothing in this class turns
            // it off.
            if (NA.equals(composite) || NA.equals(english)) {
                notAvailableHelp.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackState("concord.O2Act", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("O2Act"));
    }
}
