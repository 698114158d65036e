/*
 * Walks the old-to-new conversion flow under Robolectric, reusing the type, text and next helpers
 * from NewToOldTest. The flow has a single entry screen of three old section scores before the
 * results. setUp takes a main screen with data already loaded, and results() enters the three
 * scores, requires Next to pass without an alert and returns the controller of the results screen.
 * The tests then cover validation and saving, the converted totals and sections, the ACT and help
 * screens, and Start over with Up.
 */
package org.telratia.concordance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telratia.concordance.NewToOldTest.next;
import static org.telratia.concordance.NewToOldTest.text;
import static org.telratia.concordance.NewToOldTest.type;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telratia.concordance.service.TestHost;
import org.telratia.concordance.util.PreferencesHelper;

/** Old SAT to new SAT: section scores, results, ACT, explanations, Start over, Up. */
@RunWith(RobolectricTestRunner.class)
public class OldToNewTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a main screen with its tables loaded, so the conversions asserted
        // below have data.
        main = TestHost.mainWithData(app);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    private ActivityController<OldSectionScoresActivity> sectionScreen() {
        // Enters the flow as a user would: tap the main screen's button, then take the screen that
        // the tap started.
        main.get().findViewById(R.id.oldToNewButton).performClick();
        return TestHost.moveOn(main, OldSectionScoresActivity.class);
    }

    /**
     * Takes the scores in field order: reading, math, writing. Next must pass with no alert, or
     * moveOn finds no results screen.
     */
    private ActivityController<ConvertedToNewScoresActivity> results(String reading, String math, String writing) {
        ActivityController<OldSectionScoresActivity> section = sectionScreen();
        type(section.get(), R.id.oldReadingScore, reading);
        type(section.get(), R.id.oldMathScore, math);
        type(section.get(), R.id.oldWritingScore, writing);
        assertNull(next(section.get()));
        return TestHost.moveOn(section, ConvertedToNewScoresActivity.class);
    }

    @Test
    public void sectionScoresAreCheckedSavedAndMoveOn() {
        ActivityController<OldSectionScoresActivity> section = sectionScreen();
        OldSectionScoresActivity screen = section.get();
        // Next with every field empty gives the blank-scores alert and starts no screen.
        assertEquals(app.getString(R.string.blankScoresError), next(screen));
        type(screen, R.id.oldReadingScore, "500");
        type(screen, R.id.oldMathScore, "655");
        type(screen, R.id.oldWritingScore, "420");
        // 655 is refused with the old-math message, while 650 in the next line is accepted.
        assertEquals(app.getString(R.string.error_val_old_math_score), next(screen));
        type(screen, R.id.oldMathScore, "650");

        // Valid values are saved on pause and shown again on resume.
        section.pause();
        // Clearing a field between pause and resume shows that resume puts back the saved values
        // rather than keeping the text on the screen.
        type(screen, R.id.oldReadingScore, "");
        section.resume();
        assertEquals("500", text(screen, R.id.oldReadingScore));
        assertEquals("650", text(screen, R.id.oldMathScore));
        assertEquals("420", text(screen, R.id.oldWritingScore));

        // With all three values valid, Next raises no alert and starts the results screen.
        assertNull(next(screen));
        TestHost.moveOn(section, ConvertedToNewScoresActivity.class);
    }

    @Test
    public void resultsShowTheNewScoresAfterTheProgressAnimation() {
        // Reading 500, math 650 and writing 420 convert to a new total of 1090, an Ebrw section of
        // 480 and a math section of 660.
        ConvertedToNewScoresActivity screen = results("500", "650", "420").get();
        View scores = screen.findViewById(R.id.scrollView);
        // The scores are set before the scroll view becomes visible; it starts fully transparent.
        assertEquals(0f, scores.getAlpha(), 0f);
        assertEquals("1090", text(screen, R.id.newConvTotalCrMAndW));
        assertEquals("480", text(screen, R.id.newConvSectionEbrw));
        assertEquals("660", text(screen, R.id.newConvSectionMath));
        // Four seconds of main-looper time lets the fade finish, leaving the scroll view fully
        // opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1f, scores.getAlpha(), 0f);

        // Resuming main clears the saved scores, so the second run uses only 700, 600 and 760,
        // which give a total of 1390.
        main.resume();
        screen = results("700", "600", "760").get();
        assertEquals("1390", text(screen, R.id.newConvTotalCrMAndW));
        assertEquals("740", text(screen, R.id.newConvSectionEbrw));
        assertEquals("620", text(screen, R.id.newConvSectionMath));
    }

    @Test
    public void resultsOpenActTwoTotalsAndHelpScreens() {
        ActivityController<ConvertedToNewScoresActivity> results = results("500", "650", "420");
        results.get().findViewById(R.id.actScoresButton).performClick();
        ActFromOldScoresActivity act = TestHost.moveOn(results, ActFromOldScoresActivity.class).get();
        // For the same input, the ACT screen shows composite 23 and English-writing 14, with the
        // not-available help hidden.
        assertEquals("23", text(act, R.id.actCompositeScore));
        assertEquals("14", text(act, R.id.actEnglishWritingScore));
        assertEquals(View.GONE, act.findViewById(R.id.actHelpNA).getVisibility());

        // A composite of N/A passed in directly is enough to show the not-available help.
        Intent missing = new Intent(app, ActFromOldScoresActivity.class).putExtra("composite", "N/A").putExtra("english", "14");
        act = Robolectric.buildActivity(ActFromOldScoresActivity.class, missing).setup().get();
        assertEquals(View.VISIBLE, act.findViewById(R.id.actHelpNA).getVisibility());

        results.resume();
        results.get().findViewById(R.id.whyTwoTotalScores).performClick();
        ConvertedToNewSupplementActivity twoTotals =
                TestHost.moveOn(results, ConvertedToNewSupplementActivity.class).get();
        // Resuming the results screen before each tap opens every side screen from a live screen.
        // The two-totals screen shows 1190 for this input.
        assertEquals("1190", text(twoTotals, R.id.newConvTotalCrAndM));
        assertTrue(text(twoTotals, R.id.helpContent).contains("Critical Reading + Math, on a 1600 scale"));

        results.resume();
        results.get().findViewById(R.id.whySectionsDontAddUpToTotal).performClick();
        ConvertedToNewHelpActivity help = TestHost.moveOn(results, ConvertedToNewHelpActivity.class).get();
        assertTrue(text(help, R.id.helpContent).startsWith("Each score is converted with its own table."));
    }

    @Test
    public void startOverClearsTheScoresAndUpGoesToTheParent() {
        ConvertedToNewScoresActivity screen = results("500", "650", "420").get();
        // The results screen's Up parent here is OldSectionScoresActivity. After Start over, the
        // saved old reading score reads back empty.
        TestHost.checkUpAndStartOver(screen, OldSectionScoresActivity.class);
        assertEquals("", PreferencesHelper.getUserScoreData(app).getOldReadingScore());
    }
}
