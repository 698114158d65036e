/*
 * Shows the user's new SAT scores converted to the old SAT scale and to ACT values, with links to
 * screens that explain the old scale. onCreate binds the views and click listeners. onResume reads
 * the saved user scores and fetches two conversion tables from the data service: new SAT to old
 * SAT, and new SAT to ACT. It builds a ConvertedScores holder through getConvertedScores and
 * lookupScore, then fills the text views. The holder stays in a field so the ACT button and the
 * 1600-scale link can pass its values as intent extras. On first display a frame animation plays,
 * and two seconds later a card flip swaps the progress view for the scroll view.
 */
package org.telratia.concordance;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

import org.telratia.concordance.model.ExamType;
import org.telratia.concordance.model.ScoreType;
import org.telratia.concordance.model.ScoresMap;
import org.telratia.concordance.model.UserScoreData;
import org.telratia.concordance.service.DataService;
import org.telratia.concordance.util.PreferencesHelper;

/**
 * Displays the Old SAT scores, including links to explain features of the new SAT scale.
 */
public class ConvertedToOldScoresActivity extends AutoScrollActivity {

    // LOG_TAG should be <= 23 characters
    private static final String LOG_TAG = "ConvToOld";

    /**
     * Old-scale score views, filled in onResume from convertedScores.
     */
    private TextView totalCrMAndW;
    private TextView criticalReading;
    private TextView math;
    private TextView writing;
    private Button actScoresButton;
    /**
     * Tappable areas that open the explanation screens.
     */
    private View whyTwoTotalScores;
    private View whySectionsDontAddUpToTotal;

    /**
     * Taken from App in onCreate; it supplies the conversion tables used in onResume.
     */
    private DataService dataService;
    /**
     * Rebuilt on every onResume; the click listeners read it when they build intent extras.
     */
    private ConvertedScores convertedScores;

    // These views are used for the animation displaying the scores
    private View progressView;
    /**
     * Starts hidden behind the progress view and is flipped in by the animation in onResume.
     */
    private View scrollView;
    private ImageView animationImageView;
    /**
     * Set true in onCreate and cleared on the first onResume, so the flip runs once per activity
     * instance; a recreated instance runs it again.
     */
    private boolean animateScoresDisplay;

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        dataService = app.getDataService();

        // The layout must be set before any findViewById call below, or those calls find nothing.
        setContentView(R.layout.activity_converted_to_old_scores);
        setupToolbar(getString(R.string.appbar_title_score_conv), getResources().getColor(R.color.backgroundGreen),
                getResources().getColor(R.color.statusBarGreen));
        progressView = findViewById(R.id.conversionProgress);
        scrollView = findViewById(R.id.scrollView);
        animationImageView = (ImageView) findViewById(R.id.conversionAnimation);

        animateScoresDisplay = true;

        totalCrMAndW = (TextView) findViewById(R.id.oldConvTotalCrMAndW);
        criticalReading = (TextView) findViewById(R.id.oldConvSectionCr);
        math = (TextView) findViewById(R.id.oldConvSectionM);
        writing = (TextView) findViewById(R.id.oldConvSectionW);

        // set up ACT scores button and listener
        actScoresButton = (Button) findViewById(R.id.actScoresButton);
        // Opens the ACT screen, passing the ACT composite and English/Writing strings under the
        // keys "composite" and "english".
        actScoresButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Analytics.trackAction("concord.New2ActSelected", null);
                Answers.getInstance().logCustom(new CustomEvent("New2ActSelected"));
                Intent i = new Intent(ConvertedToOldScoresActivity.this, ActFromNewScoresActivity.class);
                i.putExtra("composite", convertedScores.getActComposite());
                i.putExtra("english", convertedScores.getActEnglishWriting());
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Opens the 1600-scale explanation screen.
        whyTwoTotalScores = findViewById(R.id.whyTwoTotalScores);
        whyTwoTotalScores.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.trackAction("concord.A1600ScaleSelected", null);
                Answers.getInstance().logCustom(new CustomEvent("A1600ScaleSelected"));
                // start 1600-scale explanation activity and send 1600-scale total as an extra
                Intent i = new Intent(ConvertedToOldScoresActivity.this, ConvertedToOldSupplementActivity.class);
                // The key must match the one ConvertedToOldSupplementActivity reads, which falls
                // back to "N/A" when the key is missing.
                i.putExtra("crAndMTotal", convertedScores.getTotalCrAndM());
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Opens the help screen for why section scores differ from the total; it passes no extras.
        whySectionsDontAddUpToTotal = findViewById(R.id.whySectionsDontAddUpToTotal);
        whySectionsDontAddUpToTotal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.trackAction("concord.N2OwhyNotAddUpSelected", null);
                Answers.getInstance().logCustom(new CustomEvent("N2OwhyNotAddUpSelected"));
                Intent i = new Intent(ConvertedToOldScoresActivity.this, ConvertedToOldHelpActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackState("concord.N2OResult", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("N2OResult"));

        // get user input scores data
        UserScoreData userScoreData = PreferencesHelper.getUserScoreData(this);
        // Each table is keyed first by the new-SAT source score type and then by the target score
        // type; getConvertedScores reads them in that order.
        Map<ScoreType, Map<ScoreType, ScoresMap>> scoresMaps = dataService.getScoresMaps(ExamType.NEW_SAT, ExamType.OLD_SAT);
        Map<ScoreType, Map<ScoreType, ScoresMap>> actScoresMaps = dataService.getScoresMaps(ExamType.NEW_SAT, ExamType.ACT);
        Log.i("ConvertToOld", "Got scores maps");
        // Recomputed on every resume, so changes to the saved scores show when the user returns to
        // this screen.
        convertedScores = getConvertedScores(userScoreData, scoresMaps, actScoresMaps);
        // Any value with no table or no conversion shows as "N/A".
        totalCrMAndW.setText(convertedScores.getTotalCrMAndW());
        criticalReading.setText(convertedScores.getCr());
        math.setText(convertedScores.getMath());
        writing.setText(convertedScores.getWriting());

        // on first display, run the progress animation and then flip over to the scores
        if (animateScoresDisplay) {
            // The image view's background must be an AnimationDrawable, or this cast fails.
            AnimationDrawable animationDrawable = (AnimationDrawable) animationImageView.getBackground();
            animationDrawable.start();

            final AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                    R.animator.card_flip_right_out);
            final AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                    R.animator.card_flip_left_in);

            // The handler is created on the main thread, so the flip runs on the UI thread after
            // 2000 ms. Both animator sets start together, turning the progress view out while the
            // scroll view turns in.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRightOut.setTarget(progressView);
                    setLeftIn.setTarget(scrollView);
                    setRightOut.start();
                    setLeftIn.start();
                }
            }, 2000);
            // Cleared at once rather than inside the delayed runnable, so a resume within the two
            // seconds does not schedule a second flip.
            animateScoresDisplay = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown items defer to the superclass result.
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation uses the reverse slide so it mirrors the forward transition.
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            // Start over clears and saves the user's scores before going back.
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above an existing
            // MainActivity.
            case R.id.action_startOver:
                Analytics.trackAction("concord.StartOverClicked", null);
                Answers.getInstance().logCustom(new CustomEvent("StartOverClicked"));
                UserScoreData userScoreData = PreferencesHelper.getUserScoreData(this);
                userScoreData.resetAll();
                PreferencesHelper.saveUserScoreData(this, userScoreData);
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Holds display strings only. Each field is either a converted value or "N/A", as set by
     * getConvertedScores.
     */
    private class ConvertedScores {
        private String cr;
        private String math;
        private String totalCrAndM;
        private String totalCrMAndW;
        private String writing;
        private String actComposite;
        private String actEnglishWriting;

        public String getCr() {
            return cr;
        }

        public void setCr(String cr) {
            this.cr = cr;
        }

        public String getMath() {
            return math;
        }

        public void setMath(String math) {
            this.math = math;
        }

        public String getTotalCrAndM() {
            return totalCrAndM;
        }

        public void setTotalCrAndM(String totalCrAndM) {
            this.totalCrAndM = totalCrAndM;
        }

        public String getTotalCrMAndW() {
            return totalCrMAndW;
        }

        public void setTotalCrMAndW(String totalCrMAndW) {
            this.totalCrMAndW = totalCrMAndW;
        }

        public String getWriting() {
            return writing;
        }

        public void setWriting(String writing) {
            this.writing = writing;
        }

        public String getActComposite() {
            return actComposite;
        }

        public void setActComposite(String actComposite) {
            this.actComposite = actComposite;
        }

        public String getActEnglishWriting() {
            return actEnglishWriting;
        }

        public void setActEnglishWriting(String actEnglishWriting) {
            this.actEnglishWriting = actEnglishWriting;
        }
    }

    /**
     * Converts the user's new SAT scores to the old-scale total, Critical Reading & Math total,
     * critical reading, math and writing scores, plus the ACT composite and English/Writing scores.
     */
    private ConvertedScores getConvertedScores(UserScoreData userScoreData,
                                               Map<ScoreType, Map<ScoreType, ScoresMap>> scoresMaps,
                                               Map<ScoreType, Map<ScoreType, ScoresMap>> actScoresMaps) {

        // The new total score feeds both old totals: the CR+M+W total and the CR+M total, both
        // read from the table keyed by TOTAL. Reading test maps to critical reading, math section
        // to math, and writing test to writing. For ACT, the total maps to the composite and the
        // writing test maps to English/Writing.
        Map<ScoreType, ScoresMap> toScoresMap = scoresMaps.get(ScoreType.TOTAL);

        ConvertedScores convertedScores = new ConvertedScores();
        convertedScores.setTotalCrMAndW(lookupScore(toScoresMap, ScoreType.TOTAL, userScoreData.getNewTotalScore()));
        convertedScores.setTotalCrAndM(lookupScore(toScoresMap, ScoreType.CRITICAL_READING_AND_MATH,
                userScoreData.getNewTotalScore()));

        // If the new-to-old data has no READING_TEST table, toScoresMap is null here and cr
        // becomes "N/A"; the other conversions still run.
        toScoresMap = scoresMaps.get(ScoreType.READING_TEST);
        convertedScores.setCr(lookupScore(toScoresMap, ScoreType.CRITICAL_READING,
                userScoreData.getNewReadingTestScore()));

        toScoresMap = scoresMaps.get(ScoreType.MATH);
        convertedScores.setMath(lookupScore(toScoresMap, ScoreType.MATH,
                userScoreData.getNewMathSectionScore()));

        toScoresMap = scoresMaps.get(ScoreType.WRITING_TEST);
        convertedScores.setWriting(lookupScore(toScoresMap, ScoreType.WRITING,
                userScoreData.getNewWritingTestScore()));

        toScoresMap = actScoresMaps.get(ScoreType.TOTAL);
        convertedScores.setActComposite(lookupScore(toScoresMap, ScoreType.TOTAL, userScoreData.getNewTotalScore()));

        toScoresMap = actScoresMaps.get(ScoreType.WRITING_TEST);
        convertedScores.setActEnglishWriting(lookupScore(toScoresMap, ScoreType.ENGLISH_WRITING, userScoreData.getNewWritingTestScore()));

        return convertedScores;
    }


    /**
     * Falls back to "N/A" at three points: no source table, no table for the target type, or a
     * null result from convertScore. For example, when toScoresMap holds no entry for WRITING,
     * writing shows "N/A".
     */
    private String lookupScore(Map<ScoreType, ScoresMap> toScoresMap, ScoreType scoreType, String input) {
        String defaultValue = "N/A";

        if (toScoresMap == null) return defaultValue;
        ScoresMap scoresMap = toScoresMap.get(scoreType);
        if (scoresMap == null) return defaultValue;
        String output = scoresMap.convertScore(input);
        if (output == null) output = defaultValue;
        return output;
    }

}
