/*
 * Checks how JsonDataServiceImpl behaves on missing, empty, truncated or partly unknown data. Each
 * test first seeds the application's files directory, either by copying a data-server file through
 * TestHost.install or by writing text with write. It then builds a service over that directory and
 * checks what the service reports. tearDown clears the shared Timber trees and any server that
 * TestHost started.
 */
package org.telratia.concordance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telratia.concordance.model.ConversionSet;
import org.telratia.concordance.model.ExamType;
import org.telratia.concordance.model.ScoreType;
import org.telratia.concordance.model.ScoresMap;

/** Error paths of loading, checking and swapping the concordance data. */
@RunWith(RobolectricTestRunner.class)
public class JsonDataServiceImplTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    /**
     * Creates the file or replaces it, so a later call overwrites an earlier install of the same
     * name.
     */
    private void write(String name, String content) throws Exception {
        Files.write(new File(app.getFilesDir(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void brokenNewDataKeepsTheDataInUseAndBothFiles() throws Exception {
        TestHost.install(app, "concordance.json", "concordance.json");
        // The JSON is cut off inside its first array, so it cannot be parsed.
        write("concordance.json.new", "{\"sat<>sat\": [");
        JsonDataServiceImpl service = new JsonDataServiceImpl(app);
        service.loadNewData();
        // The version still comes from the installed concordance.json, so the broken file was not
        // loaded.
        assertEquals("1.0", service.getMetadata().getOldSatToNewSat().getVersion());
        // The .new file is still reported, so a failed load leaves it in place.
        assertTrue(service.isNewDataAvailable());
        assertTrue(new File(app.getFilesDir(), "concordance.json").exists());
        // No .old copy exists, which shows the file swap never started.
        assertFalse(new File(app.getFilesDir(), "concordance.json.old").exists());
    }

    @Test
    public void newVersionNeedsAReadableMetadataFile() throws Exception {
        JsonDataServiceImpl service = new JsonDataServiceImpl(app);
        assertFalse(service.isNewVersionAvailable());
        TestHost.install(app, "metadata.json", "metadata.json");
        assertTrue(service.isNewVersionAvailable());
        TestHost.install(app, "concordance.json", "concordance.json");
        service.refreshData();
        // Once refreshData has loaded the installed concordance.json, the same metadata no longer
        // counts as a new version.
        assertFalse(service.isNewVersionAvailable());
        // Empty and truncated metadata both give false; neither case throws.
        write("metadata.json", "");
        assertFalse(service.isNewVersionAvailable());
        write("metadata.json", "{\"sat<>sat\": {");
        assertFalse(service.isNewVersionAvailable());
    }

    @Test
    public void effectiveDateLeavesTheStatus() {
        Gson gson = new GsonBuilder().registerTypeAdapter(ConversionSet.class, new ConversionSetDeserializer()).create();
        // The effective-as-of key is read alongside status without replacing it.
        ConversionSet set = gson.fromJson("{\"status\": \"active\", \"effective-as-of\": \"2016-03-01\"}", ConversionSet.class);
        assertEquals("active", set.getStatus());
    }

    @Test
    public void unknownSetsAndScoreTypesAreSkipped() throws Exception {
        // The table maps the source range 200–800 to 1–36, with one listed point: 500 becomes 20.
        String table = "{\"src-range\": [\"200\", \"800\"], \"dest-range\": [\"1\", \"36\"], \"500\": \"20\"}";
        String header = "\"version\": \"2\", \"status\": \"active\"";
        write("concordance.json", "{"
                + "\"sat<>sat\": {" + header + ", \"note\": \"text\", \"sat>gre\": {\"math\": {\"math\": " + table + "}}},"
                + "\"act<>oldsat\": {" + header + ", \"oldsat>act\": {\"w\": {\"ew\": " + table + ", \"x\": " + table + "},"
                + " \"y\": {\"ew\": " + table + "}}},"
                + "\"act<>rsat\": {" + header + "}}");
        JsonDataServiceImpl service = new JsonDataServiceImpl(app);
        assertTrue(service.isDataAvailable());
        // Here "w" becomes WRITING and "ew" becomes ENGLISH_WRITING; the "x" and "y" keys are
        // dropped.
        ScoresMap writing = service.getScoresMaps(ExamType.OLD_SAT, ExamType.ACT).get(ScoreType.WRITING).get(ScoreType.ENGLISH_WRITING);
        assertEquals("20", writing.convertScore("500"));
        // 510 is not listed, so it gives null; no value is interpolated between points.
        assertNull(writing.convertScore("510"));
        assertEquals("800", writing.getSourceRange().getMax());
        // Only WRITING remains, because the "y" entry was skipped even though it holds a valid
        // table.
        assertEquals(1, service.getScoresMaps(ExamType.OLD_SAT, ExamType.ACT).size());
        // No set in the data gives an OLD_SAT to NEW_SAT direction, so the lookup returns null.
        assertNull(service.getScoresMaps(ExamType.OLD_SAT, ExamType.NEW_SAT));
    }
}
