/*
 * Collects three old-format section scores (reading, math, writing), checks them, and moves on to
 * the converted-score screen. Each field gets its own ScoreValidator plus a ScoreInputWatcher that
 * checks text as it is typed. The next button runs a full check before the screen is left. The
 * entered values go through PreferencesHelper: onPause writes the ones that pass and flags the
 * old-to-new direction, and onResume reads them back into the fields. One ValidationErrorListener
 * is shared by all four validators.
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
import org.telratia.concordance.util.BlankValidator;
import org.telratia.concordance.util.PreferencesHelper;
import org.telratia.concordance.util.ScoreInputWatcher;
import org.telratia.concordance.util.ScoreValidator;
import org.telratia.concordance.util.ValidationErrorListener;

public class OldSectionScoresActivity extends AutoScrollActivity {

    /**
     * The three patterns are identical: a three-digit value from 200 to 790 ending in 0, or
     * exactly 800. So "650" fits the first alternative and "800" the second, while "810" and "195"
     * fit neither.
     */
    private static final Pattern oldReadingScorePattern = Pattern.compile("[2-7][0-9]0|800");
    private static final Pattern oldMathScorePattern = Pattern.compile("[2-7][0-9]0|800");
    private static final Pattern oldWritingScorePattern = Pattern.compile("[2-7][0-9]0|800");

    private EditText readingScore;
    private EditText writingScore;
    private EditText mathScore;

    private ScoreValidator readingValidator;
    private ScoreValidator writingValidator;
    private ScoreValidator mathValidator;

    private Button convertButton;

    private BlankValidator blankValidator;

    private NestedScrollView scrollView;
    private View nextButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_section_scores);

        setupToolbar(getString(R.string.appbar_title_section_scores),
                getResources().getColor(R.color.backgroundGreen),
                getResources().getColor(R.color.statusBarGreen));

        // This one listener is handed to every validator below, so all input errors on this screen
        // are reported under the same two event names.
        final ValidationErrorListener errorListener = new ValidationErrorListener("concord.O2NSectionInputError", "O2NSectionInputError");

        readingScore = (EditText) findViewById(R.id.oldReadingScore);
        readingValidator = new ScoreValidator(oldReadingScorePattern,
                getString(R.string.alert_title_score_scale), getString(R.string.error_val_old_cr_score), errorListener);
        readingScore.addTextChangedListener(
                new ScoreInputWatcher(3, readingValidator, this, readingScore)
        );

        mathScore = (EditText) findViewById(R.id.oldMathScore);
        mathValidator = new ScoreValidator(oldMathScorePattern,
                getString(R.string.alert_title_score_scale), getString(R.string.error_val_old_math_score), errorListener);
        mathScore.addTextChangedListener(
                new ScoreInputWatcher(3, mathValidator, this, mathScore)
        );

        writingScore = (EditText) findViewById(R.id.oldWritingScore);
        writingValidator = new ScoreValidator(oldWritingScorePattern,
                getString(R.string.alert_title_score_scale), getString(R.string.error_val_old_writing_score), errorListener);
        writingScore.addTextChangedListener(
                new ScoreInputWatcher(3, writingValidator, this, writingScore)
        );

        blankValidator = new BlankValidator(getString(R.string.blankScoresErrorTitle),
                getString(R.string.blankScoresError), errorListener);

        convertButton = (Button) findViewById(R.id.nextButton);
        // Leaving the screen depends entirely on canProceed; when a check fails, that validator
        // has already shown its message and the click does nothing more.
        convertButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (canProceed()) {
                                                     // Focus is cleared before the next screen starts, so
                                                     // the focused field's focus-change listener fires
                                                     // while this screen is still in front.
                                                     View currentFocusView = getCurrentFocus();
                                                     if (currentFocusView != null) {
                                                         currentFocusView.clearFocus();
                                                     }

                                                     Analytics.trackAction("concord.Old2NewCompleted", null);
                                                     Answers.getInstance().logCustom(new CustomEvent("Old2NewCompleted"));

                                                     Intent i = new Intent(OldSectionScoresActivity.this, ConvertedToNewScoresActivity.class);
                                                     startActivity(i);
                                                     overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                 }
                                             }
                                         }
        );

        scrollView = (NestedScrollView) this.findViewById(R.id.scrollView);
        // The scroll container is registered with the base activity before the scrolling listeners
        // below are attached.
        this.setScrollView(scrollView);

        nextButtonLayout = findViewById(R.id.nextButtonLayout);
        nextButtonLayout.addOnLayoutChangeListener(new ViewScrollingLayoutChangeListener());

        // Each score field's focus listener is handed the button row view.
        readingScore.setOnFocusChangeListener(new ViewScrollingFocusChangeListener(nextButtonLayout));
        mathScore.setOnFocusChangeListener(new ViewScrollingFocusChangeListener(nextButtonLayout));
        writingScore.setOnFocusChangeListener(new ViewScrollingFocusChangeListener(nextButtonLayout));

        // Give initial focus to a placeholder view instead of the first score field
        View dummyView = findViewById(R.id.dummyField);
        // The null check lets a layout without the placeholder view skip this step instead of
        // failing.
        if (dummyView != null) {
            dummyView.requestFocus();
        }
    }

    /**
     * Checks run in a fixed order: blanks, then reading, math and writing. Each later check runs
     * only if every earlier one passed, so at most one failing check shows its message per click.
     * Note that math is checked before writing.
     */
    private boolean canProceed() {
        String readingScoreValue = readingScore.getText().toString();
        String writingScoreValue = writingScore.getText().toString();
        String mathScoreValue = mathScore.getText().toString();

        boolean valid = blankValidator.validateWithMessage(this, readingScoreValue, writingScoreValue, mathScoreValue);

        if (valid) {
            valid = readingValidator.validateWithMessage(readingScoreValue, this);
        }

        if (valid) {
            valid = mathValidator.validateWithMessage(mathScoreValue, this);
        }

        if (valid) {
            valid = writingValidator.validateWithMessage(writingScoreValue, this);
        }

        return valid;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only values that pass isValid are stored. A blank, partial or out-of-range entry leaves
        // the previously saved value in place, while the direction flag is set either way.
        Log.i(TAG, "Saving data");
        UserScoreData userScoreData = PreferencesHelper.getUserScoreData(this);
        userScoreData.setOldToNew(true);
        String readingScoreValue = readingScore.getText().toString();
        if (readingValidator.isValid(readingScoreValue)) {
            userScoreData.setOldReadingScore(readingScoreValue);
        }

        String writingScoreValue = writingScore.getText().toString();
        if (writingValidator.isValid(writingScoreValue)) {
            userScoreData.setOldWritingScore(writingScoreValue);
        }

        String mathScoreValue = mathScore.getText().toString();
        if (mathValidator.isValid(mathScoreValue)) {
            userScoreData.setOldMathScore(mathScoreValue);
        }

        PreferencesHelper.saveUserScoreData(this, userScoreData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackState("concord.O2NSection", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("O2NSection"));

        Log.i(TAG, "Reading data");
        // The stored values replace whatever the fields held, so an entry skipped at pause reverts
        // to the last saved value or to empty. Each setText also passes through the field's
        // ScoreInputWatcher.
        UserScoreData userScoreData = PreferencesHelper.getUserScoreData(this);

        readingScore.setText(userScoreData.getOldReadingScore());
        writingScore.setText(userScoreData.getOldWritingScore());
        mathScore.setText(userScoreData.getOldMathScore());
    }

    /**
     * The same tag labels the Log calls above and is the one getLogTag returns.
     */
    private static final String TAG = "OldSectionScores";

    @Override
    public String getLogTag() {
        return TAG;
    }
}
