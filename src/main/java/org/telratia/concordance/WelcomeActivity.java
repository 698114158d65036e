/*
 * Shows a one-time welcome screen. Once the start button records that the terms were accepted,
 * later launches forward straight to MainActivity from onCreate. Both exits call finish(), so Back
 * never returns here. Adobe lifecycle data collection is started in onResume and paused in
 * onPause. A terms link opens in an outside viewer, but only when some app can handle it.
 */
package org.telratia.concordance;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;

import org.telratia.concordance.util.PreferencesHelper;

public class WelcomeActivity extends AppCompatActivity {

    private Button startButton;
    private TextView buildInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Terms accepted on an earlier start: go straight on to the main screen.
        if (PreferencesHelper.isTermsAccepted(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips inflating the layout and wiring listeners on an activity that
            // is already finishing.
            return;
        }

        setContentView(R.layout.activity_welcome);

        // setStatusBarColor needs API 21. It also takes effect only with the translucent-status
        // flag cleared and system-bar background drawing enabled, hence the two flag changes
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarBlue));
        }

        buildInfo = (TextView) findViewById(R.id.buildInfo);
        buildInfo.setText("v1.0 - b3 - release");

        startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackAction("concord.GetStartedClicked", null);
                Answers.getInstance().logCustom(new CustomEvent("GetStartedClicked"));
                // Acceptance is saved before leaving, which makes the next onCreate take the early
                // forward branch.
                PreferencesHelper.markTermsAccepted(WelcomeActivity.this);

                Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        TextView termsLinkView = (TextView) findViewById(R.id.termsLink);
        final String termsLink = getString(R.string.terms_and_conditions_link);
        // The null check lets a layout without the terms link still load.
        if (termsLinkView != null) {
            termsLinkView.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     Analytics.trackAction("concord.TermsLinkClicked", null);
                                                     Answers.getInstance().logCustom(new CustomEvent("TermsLinkClicked"));

                                                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsLink));
                                                     // Without a matching app, startActivity would throw
                                                     // ActivityNotFoundException; here the tap simply
                                                     // does nothing.
                                                     if (intent.resolveActivity(getPackageManager()) != null) {
                                                         startActivity(intent);
                                                     }
                                                 }
                                             }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Config.collectLifecycleData(this);

        Analytics.trackState("concord.Welcome", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Welcome"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This call pairs with collectLifecycleData in onResume, so collection runs only while
        // this screen is in front.
        Config.pauseCollectingLifecycleData();
    }
}
