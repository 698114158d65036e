package org.telratia.concordance.service;

import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.telratia.concordance.model.ConcordanceData;
import org.telratia.concordance.model.ConversionSet;
import org.telratia.concordance.model.ExamSet;
import org.telratia.concordance.model.ExamType;
import org.telratia.concordance.model.Metadata;
import org.telratia.concordance.model.ScoreRange;
import org.telratia.concordance.model.ScoreType;
import org.telratia.concordance.model.ScoresMap;

import timber.log.Timber;

/**
 * Provides concordance data in JSON format. The data is loaded from the device's file system.
 * The <code>JsonDataServiceImpl</code> is available during the lifetime of the application.
 */
public class JsonDataServiceImpl implements DataService {

    private static final String LOG_TAG = "JsonDataServiceImpl";
    private Context context;
    private ConcordanceData concordanceData;

    /**
     * Data is loaded from disk at construction. If the file is missing or unparsable,
     * concordanceData stays null and isDataAvailable returns false.
     */
    public JsonDataServiceImpl(Context context) {
        super();
        this.context = context;
        refreshData();
    }

    @Override
    public void refreshData() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ConversionSet.class, new ConversionSetDeserializer());
        Gson gson = gsonBuilder.create();
        String cdataFilePath = context.getFilesDir() + File.separator + "concordance.json";
        try (JsonReader reader = new JsonReader(new FileReader(cdataFilePath))) {
            // The field is set only after processData succeeds, so it never holds unprocessed data.
            ConcordanceData cdata = gson.fromJson(reader, ConcordanceData.class);
            Log.i(LOG_TAG, "Loaded latest concordance data");
            processData(cdata);
            this.concordanceData = cdata;
            Log.i(LOG_TAG, "Processed latest concordance data");
        } catch (FileNotFoundException fe) {
            Log.e(LOG_TAG, "Local concordance data file not found");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unknown error while parsing concordance data : " + e.getMessage());
            Timber.e(e, "error while parsing concordance data");
        }
    }


    @Override
    public void loadNewData() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ConversionSet.class, new ConversionSetDeserializer());
        Gson gson = gsonBuilder.create();
        String cdataFilePath = context.getFilesDir() + File.separator + "concordance.json.new";
        try (JsonReader reader = new JsonReader(new FileReader(cdataFilePath))) {
            ConcordanceData cdata = gson.fromJson(reader, ConcordanceData.class);
            Log.i(LOG_TAG, "Loaded new version of concordance data");
            processData(cdata);
            // Assigned only after processData succeeds. On any parse or processing failure the
            // current data stays in memory, and replaceFile is not reached, so both files stay as
            // they are.
            this.concordanceData = cdata;

            // The file swap runs after the in-memory swap, so the next refreshData reads the same
            // data that is now in use.
            replaceFile();
            Analytics.trackAction("concord.NewDataDialogConfirmed", null);
            Answers.getInstance().logCustom(new CustomEvent("NewDataDialogConfirmed"));
            Log.i(LOG_TAG, "Processed latest concordance data");
        } catch (FileNotFoundException fe) {
            Log.e(LOG_TAG, "Local concordance data file not found");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unknown error while parsing concordance data : " + e.getMessage());
            Timber.e(e, "error while parsing concordance data");
        }
    }

    public Metadata getMetadata() {
        return this.concordanceData != null ? this.concordanceData.getMetadata() : null;
    }

    /**
     * Checks whether concordance data has been loaded.
     * @return true if the data is loaded otherwise false
     */
    public boolean isDataAvailable() {
        return this.concordanceData != null;
    }

    /**
     * Checks whether a new concordance data file has been downloaded.
     * @return true if the file is available otherwise false
     */
    public boolean isNewDataAvailable() {
        File f = new File(context.getFilesDir() + File.separator + "concordance.json.new");
        // A zero-length file counts as not available.
        return f.exists() && f.length() > 0;
    }

    @Override
    public boolean isNewVersionAvailable() {
        // Defaults to true, so when no data is loaded, any readable metadata.json counts as a new
        // version. A missing, empty or unparsable metadata.json counts as no new version.
        boolean newVersionAvailable = true;
        Gson gson = new Gson();
        String mdataFilePath = context.getFilesDir() + File.separator + "metadata.json";
        try (JsonReader reader = new JsonReader(new FileReader(mdataFilePath))) {
            Metadata metadata = gson.fromJson(reader, Metadata.class);
            Metadata loadedMetadata = this.getMetadata();
            // All three conversion versions must match, compared ignoring case, for the loaded
            // data to count as current.
            if (metadata == null || loadedMetadata != null && loadedMetadata.getOldSatToNewSat().getVersion().equalsIgnoreCase(metadata.getOldSatToNewSat().getVersion()) &&
                loadedMetadata.getActToNewSat().getVersion().equalsIgnoreCase(metadata.getActToNewSat().getVersion()) &&
                loadedMetadata.getActToOldSat().getVersion().equalsIgnoreCase(metadata.getActToOldSat().getVersion())) {
                newVersionAvailable = false;
            }

        } catch (FileNotFoundException fe) {
            Log.e(LOG_TAG, "Local metadata file not found");
            newVersionAvailable = false;
        } catch (IOException | JsonParseException e) {
            Log.e(LOG_TAG, "Error while parsing metadata : " + e.getMessage());
            newVersionAvailable = false;
        }
        return newVersionAvailable;
    }

    /**
     * Processes the concordance data.
     * @param cdata concordance data
     */
    private void processData(ConcordanceData cdata) {
        // All three conversion sets are processed in turn. An exception in any one stops the rest.
        processConversionsData(cdata.getOldSatNewSatConversion());
        processConversionsData(cdata.getActNewSatConversion());
        processConversionsData(cdata.getActOldSatConversion());
    }

    /**
     * Converts raw JSON conversions data to data structures to be used in the application.
     * @param data raw JSON conversions data
     */
    private void processConversionsData(ConversionSet data) {
        ExamSet examTypeSet;
        Map<String, Object> conversions = data.getConversions();
        Iterator<String> iterator = conversions.keySet().iterator();
        for (;iterator.hasNext();) {
            String setString = iterator.next();
            examTypeSet = ExamSet.fromCode(setString);
            if (examTypeSet == null) {
                Log.e(LOG_TAG, "Invalid exam set encountered: "+setString);
                Timber.e("Invalid exam set encountered: "+setString);
                continue;
            }

            Map<ScoreType, Map<ScoreType, ScoresMap>> conversionMap = new HashMap<ScoreType, Map<ScoreType, ScoresMap>>();

            @SuppressWarnings("unchecked")
            Map<String, Object> fromScoresMap = (Map<String, Object>)conversions.get(setString);
            Iterator<String> fromScoresItr = fromScoresMap.keySet().iterator();
            for (;fromScoresItr.hasNext();) {
                String fromScore = fromScoresItr.next();
                ScoreType fromScoreType = ScoreType.fromCode(fromScore);
                if (fromScoreType == null) {
                    Log.e(LOG_TAG, "Invalid score type encountered: "+fromScore);
                    Timber.e("Invalid score type encountered: "+fromScore);
                    continue;
                }

                Map<ScoreType, ScoresMap> toScoresDataMap = new HashMap<ScoreType, ScoresMap>();

                @SuppressWarnings("unchecked")
                Map<String, Object> toScoresMap = (Map<String, Object>)fromScoresMap.get(fromScore);
                Iterator<String> toScoresItr = toScoresMap.keySet().iterator();
                for (;toScoresItr.hasNext();) {
                    String toScore = toScoresItr.next();
                    ScoreType toScoreType = ScoreType.fromCode(toScore);
                    if (toScoreType == null) {
                        Log.e(LOG_TAG, "Invalid score type encountered: "+toScore);
                        Timber.e("Invalid score type encountered: "+toScore);
                        continue;
                    }

                    Map<String, String> scoresMap = new HashMap<String, String>();
                    ScoreRange sourceRange = null;
                    ScoreRange targetRange = null;

                    @SuppressWarnings("unchecked")
                    Map<String, Object> conversionsMap = (Map<String, Object>)toScoresMap.get(toScore);
                    for (String key : conversionsMap.keySet()) {
                        // Range keys are matched case-insensitively. Every other key is copied
                        // into the scores map as a plain string.
                        if ("src-range".equalsIgnoreCase(key)) {
                            sourceRange = buildScoreRange((List<String>)conversionsMap.get(key));
                        }
                        else if ("dest-range".equalsIgnoreCase(key)) {
                            targetRange = buildScoreRange((List<String>)conversionsMap.get(key));
                        }
                        else {
                            // The deserializer turns primitives into strings, so this cast holds
                            // for primitive values.
                            scoresMap.put(key, (String)conversionsMap.get(key));
                        }
                    }

                    // A missing range key leaves that range null in the ScoresMap.
                    ScoresMap scoresData = new ScoresMap(fromScoreType, toScoreType, sourceRange, targetRange, scoresMap);
                    toScoresDataMap.put(toScoreType, scoresData);
                }

                conversionMap.put(fromScoreType, toScoresDataMap);
            }

            // One conversion map is stored per recognised exam set.
            data.addConversionMap(examTypeSet, conversionMap);
        }
    }

    /**
     * Builds the <code>ScoreRange</code> object with raw data.
     * @param values List containing the minimum value of the range as the first element and the
     *               maximum value of the range as the second
     * @return a ScoreRange
     */
    private ScoreRange buildScoreRange(List<String> values) {
        // Needs at least two elements, and any extra ones are ignored. Example: ["10","20"] gives
        // a whole-number range, while ["1.5","4"] is flagged decimal because either bound contains
        // a dot.
        String minValue = values.get(0);
        String maxValue = values.get(1);

        ScoreRange range = new ScoreRange();
        range.setMin(minValue);
        range.setMax(maxValue);
        if (minValue.contains(".") || maxValue.contains(".")) {
            range.setIsDecimal(true);
        }
        return range;
    }

    /**
     * Replaces the old concordance.json file with the new version of the file.
     */
    private void replaceFile() {
        // Order matters: the stale .old is removed, then current is renamed to .old, then .new is
        // renamed to current. With no current file, .new is renamed at once. If the first rename
        // fails, .new stays in place and the current file is untouched.
        File currentFile = new File(context.getFilesDir() + File.separator + "concordance.json");
        File oldFile = new File(context.getFilesDir() + File.separator + "concordance.json.old");
        File newFile = new File(context.getFilesDir() + File.separator + "concordance.json.new");
        if (oldFile.exists()) {
            oldFile.delete();
        }
        boolean success = !currentFile.exists() || currentFile.renameTo(oldFile);
        if (!success) {
            Log.e(LOG_TAG, "Rename of file concordance.json to concordance.json.old failed");
            Timber.e("Rename of file concordance.json to concordance.json.old failed");
        }
        else {
            newFile.renameTo(currentFile);
        }
    }

    @Override
    public Map<ScoreType, Map<ScoreType, ScoresMap>> getScoresMaps(ExamType fromExamType, ExamType toExamType) {
        // The exam-set code is the two exam codes joined by ">", so codes "A" and "B" give "A>B".
        String examSetCode = fromExamType.getCode() + ">" + toExamType.getCode();
        ExamSet examSet = ExamSet.fromCode(examSetCode);
        // concordanceData is dereferenced without a check, so callers must confirm isDataAvailable
        // first.
        return this.concordanceData.getScoreConversions(examSet);
    }
}
