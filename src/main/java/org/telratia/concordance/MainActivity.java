/*
 * Start screen with buttons for the new-to-old and old-to-new flows and HTML help text. Each
 * resume resumes analytics lifecycle collection and may start a metadata download. It then
 * refreshes the data service, shows an alert if new data is waiting, and resets the saved user
 * scores. The alert's confirm button loads the new data, while cancelling it closes this screen.
 */
package org.telratia.concordance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;

import org.telratia.concordance.model.UserScoreData;
import org.telratia.concordance.service.DataDownloadService;
import org.telratia.concordance.service.DataService;
import org.telratia.concordance.util.PreferencesHelper;

public class MainActivity extends AppCompatActivity {

    private static final String LOG_TAG = "MainActivity";

    private TextView helpText1;
    private TextView helpText2;
    private View oldToNewButton;
    private View newToOldButton;
    private DataService dataService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        App app = (App) getApplication();
        dataService = app.getDataService();

        // The status bar color calls exist only from Lollipop on; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarBlue));
        }


        newToOldButton = findViewById(R.id.newToOldButton);
        newToOldButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.trackAction("concord.New2OldSelected", null);
                Answers.getInstance().logCustom(new CustomEvent("New2OldSelected"));
                Intent i = new Intent(MainActivity.this, NewSectionScoresActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        oldToNewButton = findViewById(R.id.oldToNewButton);
        oldToNewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.trackAction("concord.Old2NewSelected", null);
                Answers.getInstance().logCustom(new CustomEvent("Old2NewSelected"));
                Intent i = new Intent(MainActivity.this, OldSectionScoresActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // set help text from html string in strings.xml
        helpText1 = (TextView) findViewById(R.id.instructions1);
        helpText1.setText(Html.fromHtml(getString(R.string.mainHelpTop)));
        helpText2 = (TextView) findViewById(R.id.instructions2);
        helpText2.setText(Html.fromHtml(getString(R.string.mainHelpBottom)));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with pauseCollectingLifecycleData in onPause, so lifecycle data covers only the
        // time this screen is in the foreground.
        Config.collectLifecycleData(this);

        // Decided by needDataUpdateCheck; when it returns true, the metadata download service is
        // started.
        if (needDataUpdateCheck()) {
            Log.i(LOG_TAG, "Data update check needed");
            triggerDataUpdateCheck();
        }

        Analytics.trackState("concord.Main", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Main"));

        // "refresh" the data on the current activity
        dataService.refreshData();

        // check for and notify about any new data
        if (dataService.isNewDataAvailable()) {
            showNewDataAlert();
        }

        // whenever the user lands on the main screen, reset the incoming user data
        UserScoreData userScoreData = PreferencesHelper.getUserScoreData(this);
        userScoreData.resetAll();
        PreferencesHelper.saveUserScoreData(this, userScoreData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }


    /**
     * Returns true when App reports no check in this session. Otherwise it returns true only when
     * the stored check time is missing or more than 21,600,000 ms (6 hours) old. For example, a
     * check 7 hours ago gives a difference of 25,200,000, which is over the limit, so this returns
     * true.
     */
    private boolean needDataUpdateCheck() {
        // check to see we haven't checked in this session
        App app = (App) getApplication();
        if (!app.isDataUpdateCheckedInThisSession()) return true;

        // otherwise proceed only if it's been more than 6 hours since last check
        Long lastCheckTime = PreferencesHelper.getLastDataCheckDate(this);
        Log.i(LOG_TAG, "last check: " + lastCheckTime + " now: " + System.currentTimeMillis());
        Log.i(LOG_TAG, "diff = " + (System.currentTimeMillis() - lastCheckTime));
        return ((lastCheckTime == null)
                || (System.currentTimeMillis() - lastCheckTime > 6 * 60 * 60 * 1000));
    }


    /**
     * Requests the metadata download only, by passing METADATA under the TYPE extra to
     * DataDownloadService.
     */
    private void triggerDataUpdateCheck() {
        Log.i(LOG_TAG, "Requesting metadata download");
        Intent downloadIntent = new Intent(MainActivity.this, DataDownloadService.class);
        downloadIntent.putExtra(DataDownloadService.TYPE, DataDownloadService.METADATA);
        startService(downloadIntent);
    }


    /**
     * Runs only from the alert's OK button, after the user confirms.
     */
    private void loadNewData() {
        Analytics.trackAction("concord.NewDataDialogConfirmed", null);
        Answers.getInstance().logCustom(new CustomEvent("NewDataDialogConfirmed"));
        dataService.loadNewData();
    }


    /**
     * OK dismisses the dialog and loads the new data. Cancelling it, for instance with back,
     * dismisses the dialog and finishes MainActivity.
     */
    private void showNewDataAlert() {
        Analytics.trackState("concord.NewDataDialog", null);
        Answers.getInstance().logCustom(new CustomEvent("NewDataDialog"));
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_data_updated)
                .setMessage(R.string.msg_data_updated)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadNewData();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                })
                .show();
    }

}
