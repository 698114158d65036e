/*
 * Walks the new-to-old conversion flow under Robolectric. It starts from the main screen's button,
 * passes through the section score screen and the test score screen, and reaches the results and
 * the screens opened from them. setUp takes a main screen with data already loaded from TestHost.
 * results() fills both entry screens with valid values and returns the controller of the results
 * screen. Score checks show up as alerts, so next() counts the dialogs one Next tap shows and
 * returns the single alert's message, or null. The static helpers type, text and next are shared
 * with the old-to-new tests.
 */
package org.telratia.concordance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.telratia.concordance.service.TestHost;
import org.telratia.concordance.util.PreferencesHelper;

/** New SAT to old SAT: section scores, test scores, results, ACT, explanations, Start over, Up. */
@RunWith(RobolectricTestRunner.class)
public class NewToOldTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a main screen whose conversion tables are already loaded, so the
        // conversions asserted below have data to use.
        main = TestHost.mainWithData(app);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    /**
     * setText fires the field's text watchers, so the input checks and the automatic focus moves
     * run as they would for typed text.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Taps Next; returns the message of the one alert it showed, or null when it showed none. */
    static String next(Activity screen) {
        // Comparing the dialog count before and after the tap separates alerts raised by this tap
        // from earlier ones. More than one new alert fails the test; with one, the latest alert's
        // message is returned.
        int shown = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.nextButton).performClick();
        int alerts = ShadowDialog.getShownDialogs().size() - shown;
        assertTrue(alerts <= 1);
        return alerts == 0 ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private ActivityController<NewSectionScoresActivity> sectionScreen() {
        // Enters the flow as a user would: tap the main screen's button, then take the screen that
        // the tap started.
        main.get().findViewById(R.id.newToOldButton).performClick();
        return TestHost.moveOn(main, NewSectionScoresActivity.class);
    }

    /**
     * Each Next must pass without an alert before moveOn can find the following screen, so the
     * values given here must be valid and consistent with each other.
     */
    private ActivityController<ConvertedToOldScoresActivity> results(
            String total, String rw, String math, String reading, String writing, String mathTest) {
        ActivityController<NewSectionScoresActivity> section = sectionScreen();
        type(section.get(), R.id.newTotalScore, total);
        type(section.get(), R.id.newReadingAndWritingSectionScore, rw);
        type(section.get(), R.id.newMathScore, math);
        assertNull(next(section.get()));
        ActivityController<NewTestScoresActivity> test = TestHost.moveOn(section, NewTestScoresActivity.class);
        type(test.get(), R.id.newReadingTestScore, reading);
        type(test.get(), R.id.newWritingTestScore, writing);
        type(test.get(), R.id.newMathTestScore, mathTest);
        assertNull(next(test.get()));
        return TestHost.moveOn(test, ConvertedToOldScoresActivity.class);
    }

    @Test
    public void sectionScoresAreCheckedSavedAndMoveOn() {
        ActivityController<NewSectionScoresActivity> section = sectionScreen();
        NewSectionScoresActivity screen = section.get();
        // Next with every field empty gives the blank-scores alert and starts no screen.
        assertEquals(app.getString(R.string.blankScoresError), next(screen));

        // A complete valid value moves the focus on.
        screen.findViewById(R.id.newTotalScore).requestFocus();
        // A complete, valid total moves the focus on by itself, without a tap.
        type(screen, R.id.newTotalScore, "1200");
        assertTrue(screen.findViewById(R.id.newReadingAndWritingSectionScore).hasFocus());

        type(screen, R.id.newReadingAndWritingSectionScore, "610");
        type(screen, R.id.newMathScore, "190");
        // A math section score of 190 is refused on its own, before any sum is checked.
        assertEquals(app.getString(R.string.mathSectionScoreError), next(screen));
        type(screen, R.id.newMathScore, "600");
        // 610 + 600 = 1210 passes each field check but misses the total of 1200, so the alert
        // names the total and no screen starts.
        assertEquals("The two section scores must add up to the total of 1200.", next(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.newReadingAndWritingSectionScore, "600");
        assertNull(next(screen));
        TestHost.moveOn(section, NewTestScoresActivity.class);

        // A fresh screen shows the three values again, which proves the passing Next stored them.
        NewSectionScoresActivity again = Robolectric.buildActivity(NewSectionScoresActivity.class).setup().get();
        assertEquals("1200", text(again, R.id.newTotalScore));
        assertEquals("600", text(again, R.id.newReadingAndWritingSectionScore));
        assertEquals("600", text(again, R.id.newMathScore));
    }

    @Test
    public void partialTotalAlertsOnlyWhenNoFurtherDigitCanMakeItValid() {
        NewSectionScoresActivity screen = sectionScreen().get();
        screen.findViewById(R.id.newTotalScore).requestFocus();
        // 150 could still become valid with another digit, so nothing is shown and the focus
        // stays. 170 cannot, so the total alert appears at once, and the focus still stays on the
        // field.
        type(screen, R.id.newTotalScore, "150");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(screen.findViewById(R.id.newTotalScore).hasFocus());
        type(screen, R.id.newTotalScore, "170");
        assertEquals(app.getString(R.string.totalScoreError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(screen.findViewById(R.id.newTotalScore).hasFocus());
    }

    @Test
    public void testScoresAreCheckedAgainstTheSectionScores() {
        ActivityController<NewSectionScoresActivity> section = sectionScreen();
        type(section.get(), R.id.newTotalScore, "1200");
        type(section.get(), R.id.newReadingAndWritingSectionScore, "600");
        type(section.get(), R.id.newMathScore, "600");
        next(section.get());
        NewTestScoresActivity screen = TestHost.moveOn(section, NewTestScoresActivity.class).get();

        assertEquals(app.getString(R.string.blankScoresError), next(screen));
        // Against the 600 section score entered before, reading 28 with writing 31 is refused as a
        // mismatch, while 28 with 32 passes.
        type(screen, R.id.newReadingTestScore, "28");
        type(screen, R.id.newWritingTestScore, "31");
        type(screen, R.id.newMathTestScore, "30");
        assertEquals(app.getString(R.string.rwTestScoresMismatchError), next(screen));
        type(screen, R.id.newWritingTestScore, "32");
        // Against the math section of 600, 29.5 is refused as a mismatch and 41 fails the math
        // test check; 30 passes and starts the results screen.
        type(screen, R.id.newMathTestScore, "29.5");
        assertEquals(app.getString(R.string.mathScoresMismatchError), next(screen));
        type(screen, R.id.newMathTestScore, "41");
        assertEquals(app.getString(R.string.mathTestError), next(screen));
        type(screen, R.id.newMathTestScore, "30");
        assertNull(next(screen));
        assertEquals(ConvertedToOldScoresActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultsShowTheOldScoresAfterTheProgressAnimation() {
        ConvertedToOldScoresActivity screen = results("1200", "600", "600", "28", "32", "30").get();
        View scores = screen.findViewById(R.id.scrollView);
        // The scores are filled in at once, but the scroll view starts fully transparent. After 3
        // seconds of main-looper time, the progress animation has brought it to full opacity.
        assertEquals(0f, scores.getAlpha(), 0f);
        assertEquals("1750", text(screen, R.id.oldConvTotalCrMAndW));
        assertEquals("540", text(screen, R.id.oldConvSectionCr));
        assertEquals("580", text(screen, R.id.oldConvSectionM));
        assertEquals("630", text(screen, R.id.oldConvSectionW));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1f, scores.getAlpha(), 0f);

        // Resuming main clears the saved scores before the second run, so these results come from
        // the new input only: a total of 1000 converts to 1430.
        main.resume();
        screen = results("1000", "500", "500", "24", "26", "25").get();
        assertEquals("1430", text(screen, R.id.oldConvTotalCrMAndW));
        assertEquals("460", text(screen, R.id.oldConvSectionCr));
        assertEquals("480", text(screen, R.id.oldConvSectionM));
        assertEquals("500", text(screen, R.id.oldConvSectionW));
    }

    @Test
    public void resultsOpenActTwoTotalsAndHelpScreens() {
        ActivityController<ConvertedToOldScoresActivity> results = results("1200", "600", "600", "28", "32", "30");
        // For the same input, the ACT screen shows composite 24 and English-writing 27, hides the
        // not-available help, and sets its title through the support action bar.
        results.get().findViewById(R.id.actScoresButton).performClick();
        ActFromNewScoresActivity act = TestHost.moveOn(results, ActFromNewScoresActivity.class).get();
        assertEquals("24", text(act, R.id.actCompositeScore));
        assertEquals("27", text(act, R.id.actEnglishWritingScore));
        assertEquals(View.GONE, act.findViewById(R.id.actHelpNA).getVisibility());
        assertEquals(app.getString(R.string.actConversionTitle), act.getSupportActionBar().getTitle());

        results.resume();
        // Each side screen is opened from a resumed results screen. The two-totals screen shows
        // the Critical Reading + Math total, 1160 for this input.
        results.get().findViewById(R.id.whyTwoTotalScores).performClick();
        ConvertedToOldSupplementActivity twoTotals =
                TestHost.moveOn(results, ConvertedToOldSupplementActivity.class).get();
        assertEquals("1160", text(twoTotals, R.id.oldConvTotalCrAndM));
        assertTrue(text(twoTotals, R.id.helpContent).contains("Critical Reading + Math, on a 1600 scale"));

        results.resume();
        results.get().findViewById(R.id.whySectionsDontAddUpToTotal).performClick();
        ConvertedToOldHelpActivity help = TestHost.moveOn(results, ConvertedToOldHelpActivity.class).get();
        assertTrue(text(help, R.id.helpContent).startsWith("Each score is converted with its own table."));
    }

    @Test
    public void actScreenShowsNotAvailableHelpWhenAScoreIsMissing() {
        // Starting the ACT screen directly with only a composite extra leaves the other score
        // missing, so that score shows N/A and the not-available help appears.
        Intent intent = new Intent(app, ActFromNewScoresActivity.class).putExtra("composite", "24");
        ActFromNewScoresActivity act = Robolectric.buildActivity(ActFromNewScoresActivity.class, intent).setup().get();
        assertEquals("N/A", text(act, R.id.actEnglishWritingScore));
        assertEquals(View.VISIBLE, act.findViewById(R.id.actHelpNA).getVisibility());
    }

    @Test
    public void startOverClearsTheScoresAndUpGoesToTheParent() {
        ConvertedToOldScoresActivity screen = results("1200", "600", "600", "28", "32", "30").get();
        // TestHost.checkUpAndStartOver is given the results screen and the screen expected as its
        // Up parent. After it runs, the saved new-SAT scores read back empty.
        TestHost.checkUpAndStartOver(screen, NewTestScoresActivity.class);
        assertEquals("", PreferencesHelper.getUserScoreData(app).getNewTotalScore());
        assertEquals("", PreferencesHelper.getUserScoreData(app).getNewReadingTestScore());
    }
}
