/*
 * Exercises MainActivity together with the app's data loading under Robolectric. Tests seed the
 * app's files directory and preferences, build the main screen, and inspect the service intents it
 * queues; TestHost.runStartedServices then runs those intents against the local data server. The
 * loaded tables are read back through the app's data service, and loadedVersion() reports the
 * header version of one set. The update path rests on three files in the files directory:
 * concordance.json, concordance.json.new and concordance.json.old. Cleanup after each test is left
 * to TestHost.tearDown.
 */
package org.telratia.concordance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telratia.concordance.model.ExamType;
import org.telratia.concordance.model.ScoreType;
import org.telratia.concordance.model.UserScoreData;
import org.telratia.concordance.service.DataDownloadService;
import org.telratia.concordance.service.JsonDataServiceImpl;
import org.telratia.concordance.service.TestHost;
import org.telratia.concordance.util.PreferencesHelper;

/** The main screen, the first data load, the update check and the new-data alert. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    /**
     * Resolves names in the app's private files directory, where the downloaded data appears after
     * the services run and where the data service loads it from.
     */
    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private String loadedVersion() {
        // Casts to the JSON-backed service to reach its parsed metadata; the cast throws
        // ClassCastException if the app holds another service type.
        return ((JsonDataServiceImpl) app.getDataService()).getMetadata().getOldSatToNewSat().getVersion();
    }

    /** Installs the server's tables as they were at an older version. */
    private void installOlderData() throws Exception {
        // Copies the server's concordance.json into the files directory with its first version
        // value changed from 1.0 to 0.9, so the installed data no longer matches the server's. The
        // pattern must match the JSON text exactly, with no spaces around the colon; otherwise
        // replaceFirst changes nothing and the versions stay equal.
        String data = new String(Files.readAllBytes(new File(TestHost.DATA_SERVER, "concordance.json").toPath()),
                StandardCharsets.UTF_8);
        Files.write(file("concordance.json").toPath(),
                data.replaceFirst("\"version\":\"1.0\"", "\"version\":\"0.9\"").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void mainShowsHelpOpensBothFlowsAndResetsScores() {
        // Stores a non-empty total before the screen starts, so the empty total read back after
        // setup shows that the main screen cleared the saved scores.
        UserScoreData saved = new UserScoreData();
        saved.setNewTotalScore("1200");
        PreferencesHelper.saveUserScoreData(app, saved);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CharSequence help = ((TextView) main.get().findViewById(R.id.instructions1)).getText();
        // The help text must be styled text built from markup: a Spanned whose plain string has no
        // angle brackets left in it.
        assertTrue(help instanceof Spanned);
        assertTrue(help.toString().startsWith("Convert SAT scores"));
        assertFalse(help.toString().contains("<"));
        assertTrue(((TextView) main.get().findViewById(R.id.instructions2)).getText().toString().contains("estimates"));
        assertEquals("", PreferencesHelper.getUserScoreData(app).getNewTotalScore());

        main.get().findViewById(R.id.newToOldButton).performClick();
        // moveOn yields a controller for the screen the tap started. main is resumed afterwards so
        // that the second button is tapped on a live screen.
        TestHost.moveOn(main, NewSectionScoresActivity.class);
        main.resume();
        main.get().findViewById(R.id.oldToNewButton).performClick();
        TestHost.moveOn(main, OldSectionScoresActivity.class);

        // Saving the scores again and resuming shows that they are cleared on every resume, not
        // only on the first start.
        PreferencesHelper.saveUserScoreData(app, saved);
        main.resume();
        assertEquals("", PreferencesHelper.getUserScoreData(app).getNewTotalScore());
    }

    @Test
    public void firstStartDownloadsTheDataAndTheDataServiceLoadsIt() throws Exception {
        // Creating the app has already queued the initial download, with type data_initial. No
        // data is available until that service runs against the server.
        Intent asked = shadowOf(app).peekNextStartedService();
        assertEquals(DataDownloadService.class.getName(), asked.getComponent().getClassName());
        assertEquals("data_initial", asked.getStringExtra("type"));
        assertFalse(app.getDataService().isDataAvailable());

        TestHost.startDataServer();
        TestHost.runStartedServices(app);
        assertTrue(file("concordance.json").length() > 0);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Building the main screen loads the downloaded file. A new-SAT total of 1200, read
        // through the TOTAL to TOTAL table, then converts to 1750.
        assertTrue(app.getDataService().isDataAvailable());
        assertEquals("1750", app.getDataService().getScoresMaps(ExamType.NEW_SAT, ExamType.OLD_SAT)
                .get(ScoreType.TOTAL).get(ScoreType.TOTAL).convertScore("1200"));
    }

    @Test
    public void updateCheckWithSameVersionsAsksForNothingMore() throws Exception {
        TestHost.startDataServer();
        TestHost.runStartedServices(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With data present, the main screen queues a metadata check. peek leaves the intent
        // queued, so the next runStartedServices call still runs it.
        Intent asked = shadowOf(app).peekNextStartedService();
        assertEquals("metadata", asked.getStringExtra("type"));
        TestHost.runStartedServices(app);

        assertTrue(app.isDataUpdateCheckedInThisSession());
        long checked = PreferencesHelper.getLastDataCheckDate(app);
        assertTrue(checked > 0);
        // The server's version matches the installed one, so the check downloads no .new file.
        assertFalse(file("concordance.json.new").exists());

        // Checked in this session and less than 6 hours ago: no new check.
        main.pause().resume();
        // Nothing is queued, because a check already ran in this session less than 6 hours ago.
        assertNull(shadowOf(app).peekNextStartedService());
        // Over 6 hours ago: check again.
        PreferencesHelper.saveLastDataCheckDate(app, checked - 7 * 60 * 60 * 1000L);
        // Moving the stored check time back 7 hours passes the 6-hour limit, so this resume queues
        // a metadata check again within the same session.
        main.pause().resume();
        assertEquals("metadata", shadowOf(app).getNextStartedService().getStringExtra("type"));
    }

    @Test
    public void updateCheckWithAnotherVersionDownloadsTheNewData() throws Exception {
        TestHost.startDataServer();
        TestHost.runStartedServices(app);
        installOlderData();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Until the update runs, the loaded tables keep the older version, 0.9.
        assertEquals("0.9", loadedVersion());

        // Runs the metadata check that the main screen queued. The server reports a different
        // version, so the new tables are written to concordance.json.new and the file in use is
        // left alone.
        TestHost.runStartedServices(app);
        assertTrue(file("concordance.json.new").length() > 0);
        assertTrue(app.isDataUpdateCheckedInThisSession());
    }

    @Test
    public void updateCheckWithServerUnreachableLeavesTheCheckDate() {
        // No data server is started, so both the initial download and the later metadata check
        // fail; the check date stays 0 and the session flag stays false.
        TestHost.runStartedServices(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.runStartedServices(app);
        assertEquals(0L, (long) PreferencesHelper.getLastDataCheckDate(app));
        assertFalse(app.isDataUpdateCheckedInThisSession());
    }

    @Test
    public void newDataAlertOkLoadsTheNewDataAndSwapsTheFiles() throws Exception {
        installOlderData();
        // Installing both files means the main screen loads the 0.9 file at setup and also finds
        // new data waiting, so it shows the alert.
        TestHost.install(app, "concordance.json", "concordance.json.new");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("0.9", loadedVersion());

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the OK tap finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1.0", loadedVersion());
        // After OK the new file has become the current data and the previous one is kept as
        // concordance.json.old.
        assertFalse(file("concordance.json.new").exists());
        assertTrue(file("concordance.json.old").exists());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void newDataAlertCancelClosesMain() throws Exception {
        TestHost.install(app, "concordance.json", "concordance.json.new");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        // Cancelling the alert finishes the main screen and leaves concordance.json.new in place.
        alert.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
        assertTrue(file("concordance.json.new").exists());
    }
}
