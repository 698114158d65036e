/*
 * Collects the three new-format scaled scores (total, reading-and-writing section and math
 * section) and then moves on to NewTestScoresActivity. onCreate builds one ScoreValidator per
 * field from the static patterns, plus a blank check and a sum check, all sharing one
 * ValidationErrorListener, and attaches input watchers and auto-scroll listeners. The Next button
 * runs canProceed, which applies these checks in a fixed order. onResume refills the fields from
 * the stored UserScoreData, and onPause writes back only values that match their pattern, which is
 * where the next screen later reads the section scores from.
 */
package org.telratia.concordance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.regex.Pattern;

import org.telratia.concordance.model.UserScoreData;
import org.telratia.concordance.util.BlankValidator;
import org.telratia.concordance.util.PreferencesHelper;
import org.telratia.concordance.util.ScoreInputWatcher;
import org.telratia.concordance.util.ScoreSumValidator;
import org.telratia.concordance.util.ScoreValidator;
import org.telratia.concordance.util.ValidationErrorListener;

public class NewSectionScoresActivity extends AutoScrollActivity {

    private static final String LOG_TAG = "NewSectionScores";
    /**
     * The total has three alternatives: a three-digit value from 400 to 990 ending in zero, a
     * four-digit value from 1000 to 1590 ending in zero, or exactly 1600. For example, 1230 fits
     * the second branch (1, then 2 from 0-5, then 3, then 0), while 1605 fits none of them.
     */
    private static final Pattern newTotalScorePattern = Pattern.compile(
            "[4-9][0-9]0" + //400, 410, 420, ... 990
                    "|1[0-5][0-9]0" + //1000, 1050, 1070, 1100, ... 1590
                    "|1600");
    /**
     * Section scores run from 200 to 790 in steps of ten, plus 800, and the math section pattern
     * below uses the same expression as a separate constant.
     */
    private static final Pattern newReadingAndWritingSectionScorePattern = Pattern.compile(
            "[2-7][0-9]0" + //200, 210, 220, ... 740, 750, 760, 770, ... 790
                    "|800");
    private static final Pattern newMathSectionScorePattern = Pattern.compile(
            "[2-7][0-9]0" + //200, 210, 220, ... 740, 750, 760, 770, ... 790
                    "|800");

    private ScoreSumValidator scoreSumValidator;
    private BlankValidator blankValidator;

    private EditText totalScore;
    private ScoreValidator totalValidator;
    private EditText readingAndWritingSectionScore;
    private ScoreValidator rwValidator;
    private EditText mathSectionScore;
    private ScoreValidator mathValidator;
    private Button nextButton;
    private NestedScrollView scrollView;
    private View nextButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_section_scores);
        setupToolbar(
                getString(R.string.appbar_title_section_scores),
                getResources().getColor(R.color.backgroundOrange),
                getResources().getColor(R.color.statusBarOrange));

        // This single listener is handed to all five checks on this screen, so every input error
        // here is reported under the same pair of event names.
        ValidationErrorListener validationErrorListener = new ValidationErrorListener(
                "concord.N2OSectionInputError", "N2OSectionInputError");

        scoreSumValidator = new ScoreSumValidator(
                getString(R.string.scoresMismatchErrorTitle),
                getString(R.string.scoresMismatchMessage),
                validationErrorListener);

        totalScore = (EditText) findViewById(R.id.newTotalScore);
        totalValidator = new ScoreValidator(
                newTotalScorePattern,
                getString(R.string.scoreScaleErrorTitle),
                getString(R.string.totalScoreError),
                validationErrorListener);
        // Each score field gets its own watcher, bound to that field's validator, so its input is
        // checked as the user types.
        totalScore.addTextChangedListener(new ScoreInputWatcher(3, 4, totalValidator, this, totalScore));

        readingAndWritingSectionScore = (EditText) findViewById(R.id.newReadingAndWritingSectionScore);
        rwValidator = new ScoreValidator(
                newReadingAndWritingSectionScorePattern,
                getString(R.string.scoreScaleErrorTitle),
                getString(R.string.ebrwSectionScoreError),
                validationErrorListener);
        readingAndWritingSectionScore.addTextChangedListener(new ScoreInputWatcher(3, rwValidator, this, readingAndWritingSectionScore));

        mathSectionScore = (EditText) findViewById(R.id.newMathScore);
        mathValidator = new ScoreValidator(
                newMathSectionScorePattern,
                getString(R.string.scoreScaleErrorTitle),
                getString(R.string.mathSectionScoreError),
                validationErrorListener);
        mathSectionScore.addTextChangedListener(new ScoreInputWatcher(3, mathValidator, this, mathSectionScore));

        blankValidator = new BlankValidator(
                getString(R.string.blankScoresErrorTitle),
                getString(R.string.blankScoresError),
                validationErrorListener);

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When canProceed returns false the click does nothing more here; any message to
                // the user comes from the validators called inside canProceed.
                if (canProceed()) {
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        // Make sure we dismiss any doneable input[number] keyboard.
                        focusedView.clearFocus();
                    }
                    Intent intent = new Intent(NewSectionScoresActivity.this, NewTestScoresActivity.class);
                    startActivity(intent);
                    // overridePendingTransition has to come right after startActivity so the slide
                    // animation applies to this particular transition.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        setScrollView(scrollView);

        nextButtonLayout = findViewById(R.id.nextButtonLayout);
        nextButtonLayout.addOnLayoutChangeListener(
                new ViewScrollingLayoutChangeListener());

        totalScore.setOnFocusChangeListener(
                new ViewScrollingFocusChangeListener(nextButton));

        readingAndWritingSectionScore.setOnFocusChangeListener(
                new ViewScrollingFocusChangeListener(nextButton));
        mathSectionScore.setOnFocusChangeListener(
                new ViewScrollingFocusChangeListener(nextButton));

        //we add a dumy field in the activity and we set its focus
        //in order to not focus on a random widget that changes the
        //status bar color to some random color
        View dummyField = findViewById(R.id.dummyField);
        if (dummyField != null)
        {
            dummyField.requestFocus();
        }
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Runs the blank check first, then the total, section and math patterns, and finally the sum
     * check. Each later step runs only while every earlier one has passed, so at most one failing
     * validateWithMessage call is reached per click. The blank and pattern checks see trimmed
     * text. For example, a total of "1200" with sections "600" and "590" passes the blank and
     * pattern steps, which leaves the outcome to scoreSumValidator.
     */
    private boolean canProceed() {
        String totalScoreString = totalScore.getText().toString().trim();
        String ebrwSectionScoreString = readingAndWritingSectionScore.getText().toString().trim();
        String mathSectionScoreString = mathSectionScore.getText().toString().trim();

        boolean canProceed = blankValidator.validateWithMessage(
                this,
                totalScoreString, ebrwSectionScoreString, mathSectionScoreString);

        if (canProceed) {
            canProceed = totalValidator.validateWithMessage(totalScoreString, this);
        }
        if (canProceed) {
            canProceed = rwValidator.validateWithMessage(ebrwSectionScoreString, this);
        }
        if (canProceed) {
            canProceed = mathValidator.validateWithMessage(mathSectionScoreString, this);
        }

        if (canProceed) {
            canProceed = scoreSumValidator.validateWithMessage(
                    this,
                    totalScore.getText().toString(),
                    readingAndWritingSectionScore.getText().toString(),
                    mathSectionScore.getText().toString());
        }
        return canProceed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen-view events go to both analytics services on every resume, including a return
        // from the next screen.
        Analytics.trackState("concord.N2OSection", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("N2OSection"));

        Log.i(LOG_TAG, "Reading data");
        // A stored value overwrites a field only when it is non-blank, so a field with nothing
        // saved keeps its current text. Calling setText also fires the text watchers that onCreate
        // attached.
        UserScoreData data = PreferencesHelper.getUserScoreData(this);
        if (!BlankValidator.isBlank(data.getNewTotalScore())) {
            totalScore.setText(data.getNewTotalScore());
        }
        if (!BlankValidator.isBlank(data.getNewRwSectionScore())) {
            readingAndWritingSectionScore.setText(data.getNewRwSectionScore());
        }
        if (!BlankValidator.isBlank(data.getNewMathSectionScore())) {
            mathSectionScore.setText(data.getNewMathSectionScore());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "Saving data");
        // Starts from the stored record so that fields set by other screens, such as the test
        // scores, keep their values, and only this screen's three fields are replaced.
        UserScoreData data = PreferencesHelper.getUserScoreData(this);

        // The new-to-old flag is set on every pause, whether or not any field passes its check.
        data.setNewToOld(true);

        String totalScoreString = totalScore.getText().toString();
        // A value that fails its pattern is not saved and the earlier stored value stays. For
        // example, a half-typed "12" in the total field leaves the previously saved total in
        // place.
        if (totalValidator.isValid(totalScoreString)) {
            data.setNewTotalScore(totalScoreString);
        }
        String ebrwScoreString = readingAndWritingSectionScore.getText().toString();
        if (rwValidator.isValid(ebrwScoreString)) {
            data.setNewRwSectionScore(ebrwScoreString);
        }
        String mathScoreString = mathSectionScore.getText().toString();
        if (mathValidator.isValid(mathScoreString)) {
            data.setNewMathSectionScore(mathScoreString);
        }
        // The merged record is written back in one call once all three fields have been
        // considered.
        PreferencesHelper.saveUserScoreData(this, data);
    }
}
