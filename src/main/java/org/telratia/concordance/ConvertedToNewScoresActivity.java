/*
 * Converts the user's saved old-SAT section scores into new-SAT totals and section scores plus ACT
 * equivalents, and shows them on a result screen. onCreate binds the views and wires three buttons
 * that open follow-up screens. onResume reloads the saved scores, looks up each derived value in
 * conversion charts from the data service, and fills the text views. The results are kept in a
 * ConvertedScores holder that the button handlers read, so those handlers depend on onResume
 * having run first. A flag shared by onResume and the up-button handler decides whether the scores
 * appear after a delayed card flip from a spinner or at once.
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

public class ConvertedToNewScoresActivity extends ToolbarActivity {

    private static final String LOG_TAG = "ConvToNew";

    private TextView totalCrMAndW;

    private TextView ebrwSection;

    private TextView mathSection;

    /**
     * Filled on every onResume. The click handlers below read it, which works because onResume
     * runs before the activity can receive touches.
     */
    private ConvertedScores convertedScores;

    private Button actScoresButton;

    private View scrollView;

    private View progressView;

    private ImageView animationImageView;

    private DataService dataService;

    private View whyTwoTotalScores;

    private View whySectionsDontAddUpToTotal;

    /**
     * When true, the next onResume plays the spinner and the flip. onResume clears it after one
     * play, and only the up action sets it again, so coming back from a child screen shows the
     * scores without animation.
     */
    private boolean animateScoresDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) this.getApplication();
        dataService = app.getDataService();
        setContentView(R.layout.activity_converted_to_new_scores);
        setupToolbar(getString(R.string.appbar_title_score_conv),
                getResources().getColor(R.color.backgroundOrange),
                getResources().getColor(R.color.statusBarOrange));
        progressView = findViewById(R.id.conversionProgress);
        animationImageView = (ImageView) findViewById(R.id.conversionAnimation);
        scrollView = findViewById(R.id.scrollView);
        // if the scores are displayed after having entered the ACT scores activity,
        // they will be displayed immediately without animation
        animateScoresDisplay = true;
        totalCrMAndW = (TextView) findViewById(R.id.newConvTotalCrMAndW);
        ebrwSection = (TextView) findViewById(R.id.newConvSectionEbrw);
        mathSection = (TextView) findViewById(R.id.newConvSectionMath);
        actScoresButton = (Button) findViewById(R.id.actScoresButton);
        actScoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackAction("concord.Old2ActSelected", null);
                Answers.getInstance().logCustom(new CustomEvent("Old2ActSelected"));

                // Both ACT values are sent as strings under the keys "composite" and "english",
                // and the receiving activity has to read those same keys.
                Intent i = new Intent(ConvertedToNewScoresActivity.this, ActFromOldScoresActivity.class);
                // Pass ACT composite score and English + Writing score to the Activity
                i.putExtra("composite", convertedScores.getActComposite());
                i.putExtra("english", convertedScores.getActEnglishWriting());
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        whyTwoTotalScores = findViewById(R.id.whyTwoTotalScores);
        whyTwoTotalScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackAction("concord.CRMonlySelected", null);
                Answers.getInstance().logCustom(new CustomEvent("CRMonlySelected"));

                Intent i = new Intent(ConvertedToNewScoresActivity.this, ConvertedToNewSupplementActivity.class);
                // This key must match the "crAndMTotal" key that ConvertedToNewSupplementActivity
                // reads; that screen shows "N/A" when the key is absent.
                i.putExtra("crAndMTotal", convertedScores.getTotalCrAndM());
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        whySectionsDontAddUpToTotal = findViewById(R.id.whySectionsDontAddUpToTotal);
        whySectionsDontAddUpToTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackAction("concord.O2NwhyNotAddUpSelected", null);
                Answers.getInstance().logCustom(new CustomEvent("O2NwhyNotAddUpSelected"));

                Intent i = new Intent(ConvertedToNewScoresActivity.this, ConvertedToNewHelpActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackState("concord.O2NResult", null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("O2NResult"));

        // Retrieve user's previous scores
        UserScoreData userScoreData = PreferencesHelper.getUserScoreData(this);
        // Both chart sets are keyed first by the old-SAT score type being converted and then by
        // the target chart. Recomputing on each resume keeps the screen in line with the latest
        // saved scores.
        Map<ScoreType, Map<ScoreType, ScoresMap>> scoresMaps = dataService.getScoresMaps(ExamType.OLD_SAT, ExamType.NEW_SAT);
        Map<ScoreType, Map<ScoreType, ScoresMap>> actScoresMaps = dataService.getScoresMaps(ExamType.OLD_SAT, ExamType.ACT);
        Log.i(LOG_TAG, "Got scores maps");
        convertedScores = getConvertedScores(userScoreData, scoresMaps, actScoresMaps);
        totalCrMAndW.setText(convertedScores.getTotalCrMAndW());
        ebrwSection.setText(convertedScores.getEbrwSection());
        mathSection.setText(convertedScores.getMathSection());

        // This block runs only on the first resume after creation or after the up action. The text
        // views are already filled above, so the animation only decides when the filled scroll
        // view flips in.
        if (animateScoresDisplay) {
            AnimationDrawable animationDrawable = (AnimationDrawable) animationImageView.getBackground();
            animationDrawable.start();

            // animators for replacing spinner with scores
            final AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                    R.animator.card_flip_right_out);
            final AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                    R.animator.card_flip_left_in);
            // Milliseconds the spinner runs before the flip. A Handler built without arguments
            // uses the current (main) thread's looper, so the animators start on the UI thread.
            final int animTime = 3500;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    setRightOut.setTarget(progressView);
                    setLeftIn.setTarget(scrollView);
                    setRightOut.start();
                    setLeftIn.start();
                }
            }, animTime);
            // The flag is cleared at once, so a later resume skips this block even if the posted
            // flip has not run yet.
            animateScoresDisplay = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The stored scores are reset and saved before MainActivity starts, so that screen
            // reads the reset state. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
            // existing MainActivity in the task.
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
            case android.R.id.home:
                // Re-arms the flip animation before leaving through the up button.
                animateScoresDisplay = true;
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                // Items not handled here go to the superclass, and its result is returned
                // unchanged.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds six display strings from the three stored old-SAT section scores. Example: reading
     * 600, writing 550 and math 700 give a total of 1850, looked up in the TOTAL chart. CR+M is
     * 1300, looked up for both the new-SAT total and the ACT composite. CR+W is 1150, looked up in
     * the EBRW chart. Math and writing are converted from their raw stored strings rather than the
     * parsed ints.
     */
    private ConvertedScores getConvertedScores (
            UserScoreData userScoreData,
            Map<ScoreType, Map<ScoreType, ScoresMap>> scoresMaps,
            Map<ScoreType, Map<ScoreType, ScoresMap>> actScoresMaps){
        // Integer.parseInt throws NumberFormatException if a stored score is null, empty or not
        // numeric, so all three scores must be saved before this screen opens.
        int readingScore = Integer.parseInt(userScoreData.getOldReadingScore());
        int writingScore = Integer.parseInt(userScoreData.getOldWritingScore());
        int mathScore = Integer.parseInt(userScoreData.getOldMathScore());
        Map<ScoreType, ScoresMap> toScoresMap;
        ConvertedScores convertedScores = new ConvertedScores();

        // calculate total CR + M + W score and set as total CR + M + W score in result
        String oldTotal = String.valueOf(readingScore + writingScore + mathScore);
        toScoresMap = scoresMaps.get(ScoreType.TOTAL);
        convertedScores.setTotalCrMAndW(lookupScore(toScoresMap, ScoreType.TOTAL, oldTotal));

        // calculate total CR + M score and set as total CR + M score in result
        String crmTotal = String.valueOf(readingScore + mathScore);
        toScoresMap = scoresMaps.get(ScoreType.CRITICAL_READING_AND_MATH);
        // This CR+M conversion feeds only the supplement screen, not the text shown here.
        convertedScores.setTotalCrAndM(lookupScore(toScoresMap, ScoreType.TOTAL, crmTotal));

        // calculate total CR + W score and set as EBRW score in result
        String crwTotal = String.valueOf(readingScore + writingScore);
        toScoresMap = scoresMaps.get(ScoreType.CRITICAL_READING_AND_WRITING);
        convertedScores.setEbrwSection(lookupScore(toScoresMap, ScoreType.EVIDENCE_BASED_READING_AND_WRITING, crwTotal));
        // calculate and set math section score
        toScoresMap = scoresMaps.get(ScoreType.MATH);
        convertedScores.setMathSection(lookupScore(toScoresMap, ScoreType.MATH, userScoreData.getOldMathScore()));
        // convert total Critical Reading and Math to ACT composite
        toScoresMap = actScoresMaps.get(ScoreType.CRITICAL_READING_AND_MATH);
        convertedScores.setActComposite(lookupScore(toScoresMap, ScoreType.TOTAL, crmTotal));
        // convert Writing to ACT English / Writing
        toScoresMap = actScoresMaps.get(ScoreType.WRITING);
        convertedScores.setActEnglishWriting(lookupScore(toScoresMap, ScoreType.ENGLISH_WRITING, userScoreData.getOldWritingScore()));
        return convertedScores;
    }

    /**
     * Looks up in two levels: first the map for the source score type, then the chart for the
     * target type, then that chart's conversion of the string. A missing map at either level, or a
     * null conversion, yields "N/A", so a score outside a chart shows as "N/A" instead of failing.
     */
    private String lookupScore(Map<ScoreType, ScoresMap> toScoresMap, ScoreType chartWithScoreType, String valueToConvert) {
        String convertedScore = "N/A";
        if (toScoresMap != null) {
            ScoresMap scoresMap = toScoresMap.get(chartWithScoreType);
            if (scoresMap!=null) {
                String lookedUpScore = scoresMap.convertScore(valueToConvert);
                if (lookedUpScore != null) {
                    convertedScore = lookedUpScore;
                }
            }
        }
        return convertedScore;
    }

    /**
     * Plain holder for the converted strings. Every field stays null until set, and
     * getConvertedScores sets all six.
     */
    private class ConvertedScores {

        private String actComposite;
        private String actEnglishWriting;
        private String ebrwSection;
        private String mathSection;
        private String totalCrAndM;
        private String totalCrMAndW;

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

        public String getEbrwSection() {
            return ebrwSection;
        }

        public void setEbrwSection(String ebrwSection) {
            this.ebrwSection = ebrwSection;
        }

        public String getMathSection() {
            return mathSection;
        }

        public void setMathSection(String mathSection) {
            this.mathSection = mathSection;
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
    }
}
