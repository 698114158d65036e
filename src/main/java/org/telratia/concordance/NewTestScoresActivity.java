/*
 * Collects the reading, writing and math test scores, checks them, and on success logs a
 * completion event and opens ConvertedToOldScoresActivity. canProceed runs a blank check, the
 * three pattern checks and finally TestsScoreValidator. That last check compares the test scores
 * with the section scores that NewSectionScoresActivity stored in UserScoreData. As on that
 * screen, onResume restores fields from the stored record, and onPause merges back only values
 * that match their pattern.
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
import com.crashlytics.android.answers.CustomEvent;

import java.util.regex.Pattern;

import org.telratia.concordance.model.UserScoreData;
import org.telratia.concordance.util.Alerter;
import org.telratia.concordance.util.BlankValidator;
import org.telratia.concordance.util.PreferencesHelper;
import org.telratia.concordance.util.ScoreInputWatcher;
import org.telratia.concordance.util.ScoreValidator;
import org.telratia.concordance.util.ValidationErrorListener;

public class NewTestScoresActivity extends AutoScrollActivity {

    private static final String LOG_TAG = "NewTestScores";

    /**
     * Reading test scores are whole numbers from 10 to 40, and the writing pattern below repeats
     * the same expression.
     */
    private static final Pattern newReadingTestScorePattern = Pattern.compile(
            "[1-3][0-9]"//10, 11, 12, 13, ... 39
                    + "|40");//40

    private static final Pattern newWritingTestScorePattern = Pattern.compile(
            "[1-3][0-9]"//10, 11, 12, 13, ... 39
                    + "|40");//40

    /**
     * Math also accepts half points written with one decimal, from 10.0 to 39.5 in steps of 0.5
     * plus 40.0, so "27", "27.0" and "27.5" all fit.
     */
    private static final Pattern newMathTestScorePattern = Pattern.compile(
            "[1-3][0-9]"//10, 11, 12, 13, ... 39
                    + "|40"//40
                    + "|[1-3][0-9]\\.[05]"//10.0, 10.5, 11.0, 11.5, 12.0, 12.5, 13.0, 13.5, ... 39.5
                    + "|40\\.0");//40.0

    private ScoreValidator readingValidator;
    private ScoreValidator writingValidator;
    private ScoreValidator mathValidator;
    private BlankValidator blankValidator;
    /**
     * Created in onCreate and used last in canProceed to check the test scores against the section
     * scores saved by the previous screen.
     */
    private TestsScoreValidator testsScoreValidator;

    private EditText newReadingTestScore;
    private EditText newWritingTestScore;
    private EditText newMathTestScore;
    private Button nextButton;
    private NestedScrollView scrollView;
    private View nextButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_test_scores);
        setupToolbar(
                getString(R.string.testScoresTitle),
                getResources().getColor(R.color.backgroundOrange),
                getResources().getColor(R.color.statusBarOrange));

        // One listener serves all five checks on this screen, so input errors here are reported
        // under this screen's own event names.
        ValidationErrorListener validationErrorListener = new ValidationErrorListener(
                "concord.N2OTestInputError", "N2OTestInputError");

        testsScoreValidator = new TestsScoreValidator(
                getString(R.string.scoresMismatchErrorTitle),
                getString(R.string.rwTestScoresMismatchError),
                getString(R.string.mathScoresMismatchError),
                validationErrorListener);

        newReadingTestScore = (EditText) findViewById(R.id.newReadingTestScore);
        readingValidator = new ScoreValidator(
                newReadingTestScorePattern,
                getString(R.string.scoreScaleErrorTitle),
                getString(R.string.readingTestError),
                validationErrorListener);

        newReadingTestScore.addTextChangedListener(new ScoreInputWatcher(2, readingValidator, this, newReadingTestScore));

        newWritingTestScore = (EditText) findViewById(R.id.newWritingTestScore);
        writingValidator = new ScoreValidator(
                newWritingTestScorePattern,
                getString(R.string.scoreScaleErrorTitle),
                getString(R.string.writingTestError),
                validationErrorListener);
        newWritingTestScore.addTextChangedListener(new ScoreInputWatcher(2, writingValidator, this, newWritingTestScore));

        newMathTestScore = (EditText) findViewById(R.id.newMathTestScore);
        mathValidator = new ScoreValidator(
                newMathTestScorePattern,
                getString(R.string.scoreScaleErrorTitle),
                getString(R.string.mathTestError),
                validationErrorListener);
        newMathTestScore.addTextChangedListener(new ScoreInputWatcher(2, 4, mathValidator, this, newMathTestScore));

        blankValidator = new BlankValidator(
                getString(R.string.blankScoresErrorTitle),
                getString(R.string.blankScoresError),
                validationErrorListener);

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canProceed()) {
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        // Make sure we dismiss any doneable input[number] keyboard.
                        focusedView.clearFocus();
                    }
                    // The completion events are sent only after every check in canProceed has
                    // passed, just before the result screen starts.
                    Analytics.trackAction("concord.New2OldCompleted", null);
                    Answers.getInstance().logCustom(new CustomEvent("New2OldCompleted"));
                    Intent intent = new Intent(NewTestScoresActivity.this, ConvertedToOldScoresActivity.class);
                    startActivity(intent);
                    // The slide animation applies because overridePendingTransition comes right
                    // after startActivity.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        setScrollView(scrollView);

        nextButtonLayout = findViewById(R.id.nextButtonLayout);
        nextButtonLayout.addOnLayoutChangeListener(
                new ViewScrollingLayoutChangeListener());

        newReadingTestScore.setOnFocusChangeListener(
                new ViewScrollingFocusChangeListener(nextButton));

        newWritingTestScore.setOnFocusChangeListener(
                new ViewScrollingFocusChangeListener(nextButton));

        newMathTestScore.setOnFocusChangeListener(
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
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "Saving data");
        // Merging into the stored record keeps the section scores saved by
        // NewSectionScoresActivity, which TestsScoreValidator reads later. A test score that fails
        // its pattern is not written, and any earlier value stays.
        UserScoreData data = PreferencesHelper.getUserScoreData(this);

        data.setNewToOld(true);

        String readingTestScoreString = newReadingTestScore.getText().toString();
        if (readingValidator.isValid(readingTestScoreString)) {
            data.setNewReadingTestScore(readingTestScoreString);
        }
        String writingTestScoreString = newWritingTestScore.getText().toString();
        if (writingValidator.isValid(writingTestScoreString)) {
            data.setNewWritingTestScore(writingTestScoreString);
        }
        String mathTestScoreString = newMathTestScore.getText().toString();
        if (mathValidator.isValid(mathTestScoreString)) {
            data.setNewMathTestScore(mathTestScoreString);
        }
        PreferencesHelper.saveUserScoreData(this, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackState("concord.N2OTest", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("N2OTest"));

        Log.i(LOG_TAG, "Reading data");
        // A stored value replaces field text only when it is non-blank, and setText also fires the
        // watchers attached in onCreate.
        UserScoreData data = PreferencesHelper.getUserScoreData(this);
        if (!BlankValidator.isBlank(data.getNewReadingTestScore())) {
            newReadingTestScore.setText(data.getNewReadingTestScore());
        }
        if (!BlankValidator.isBlank(data.getNewWritingTestScore())) {
            newWritingTestScore.setText(data.getNewWritingTestScore());
        }
        if (!BlankValidator.isBlank(data.getNewMathTestScore())) {
            newMathTestScore.setText(data.getNewMathTestScore());
        }
    }

    /**
     * Field text is used untrimmed throughout. The order is blank check, then the reading, writing
     * and math patterns, then the consistency check, and each step runs only while all earlier
     * ones have passed. The consistency check re-reads the stored record, so it compares against
     * the section scores last saved on the previous screen.
     */
    private boolean canProceed() {
        String readingTestScoreString = newReadingTestScore.getText().toString();
        String writingTestScoreString = newWritingTestScore.getText().toString();
        String mathTestScoreString = newMathTestScore.getText().toString();

        boolean canProceed = blankValidator.validateWithMessage(
                this,
                readingTestScoreString, writingTestScoreString, mathTestScoreString);

        if (canProceed) {
            canProceed = readingValidator.validateWithMessage(readingTestScoreString, this);
        }
        if (canProceed) {
            canProceed = writingValidator.validateWithMessage(writingTestScoreString, this);
        }
        if (canProceed) {
            canProceed = mathValidator.validateWithMessage(mathTestScoreString, this);
        }

        if (canProceed) {
            canProceed = testsScoreValidator.validate(
                    PreferencesHelper.getUserScoreData(this),
                    readingTestScoreString, writingTestScoreString, mathTestScoreString);
        }
        return canProceed;
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Checks that the test scores agree with the stored section scores. Reading plus writing,
     * times ten, must equal the saved reading-and-writing section score, and math times twenty
     * must equal the saved math section score. Only the first mismatch is shown as an alert,
     * followed by an error notification.
     */
    private class TestsScoreValidator {

        private String title;
        private String rwMessage;
        private String mathMessage;
        private ValidationErrorListener validationErrorListener;

        public TestsScoreValidator(
                String title,
                String rwMessage,
                String mathMessage,
                ValidationErrorListener validationErrorListener) {
            this.title = title;
            this.rwMessage = rwMessage;
            this.mathMessage = mathMessage;
            this.validationErrorListener = validationErrorListener;
        }

        /**
         * Returns true only when both comparisons hold, and it relies on the pattern checks having
         * passed first so that the parses below succeed.
         */
        public boolean validate(UserScoreData scoreData,
                                String readingTestScoreString,
                                String writingTestScoreString,
                                String mathTestScoreString) {
            boolean validated = false;
            // Reading and writing are parsed with Integer.parseInt, which would throw
            // NumberFormatException on text like "27.5", and that is why math alone is parsed as a
            // float.
            int readingTestScore = Integer.parseInt(readingTestScoreString);
            int writingTestScore = Integer.parseInt(writingTestScoreString);
            float mathTestScore = Float.parseFloat(mathTestScoreString);

            // Example: reading 30 and writing 32 give (30 + 32) * 10 = 620, so the saved section
            // score must be exactly "620".
            int averageEbrw = (readingTestScore + writingTestScore) * 10;
            // The stored section score must be a plain integer string, since Integer.parseInt
            // throws NumberFormatException on a null, empty or non-numeric value.
            int savedEbrw = Integer.parseInt(scoreData.getNewRwSectionScore());
            if (savedEbrw != averageEbrw) {
                Alerter.displayAlert(NewTestScoresActivity.this, title, rwMessage);
                validationErrorListener.notifyError();
            } else {
                // Half points scale exactly: 27.5 * 20 = 550 and 27 * 20 = 540. The int cast
                // truncates any fraction, which is zero for values ending in .0 or .5.
                int averageMath = (int) (mathTestScore * 20);
                int savedMath = Integer.parseInt(scoreData.getNewMathSectionScore());
                // The math comparison is reached only after the reading-and-writing sum has
                // matched, so a screen with both mismatches shows only the reading-and-writing
                // message.
                if (averageMath != savedMath) {
                    Alerter.displayAlert(NewTestScoresActivity.this, title, mathMessage);
                    validationErrorListener.notifyError();
                } else {
                    validated = true;
                }
            }
            return validated;
        }
    }
}
