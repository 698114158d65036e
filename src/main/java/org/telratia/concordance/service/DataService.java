package org.telratia.concordance.service;

import java.util.Map;

import org.telratia.concordance.model.ExamType;
import org.telratia.concordance.model.ScoreType;
import org.telratia.concordance.model.ScoresMap;

/**
 * Defines methods that should be available in any service that provides concordance data.
 * Services are accessed via the <code>App</code> application class and an instance of the service is
 * available for the entire process execution.
 */
public interface DataService {
    /**
     * Refresh the concordance data in the service
     */
    void refreshData();

    /**
     * Check whether data is available in memory or available to be consumed.
     * @return true if data is available otherwise false
     */
    boolean isDataAvailable();

    /**
     * Checks whether new data is available.
     * @return true if new data file is available otherwise false
     */
    boolean isNewDataAvailable();

    /**
     * Checks whether a new version is available / or version from metadata file is different from
     * version of data being used inside of the app.
     * @return  true if new version is available otherwise false
     */
    boolean isNewVersionAvailable();

    /**
     * Loads new data from the new data file.
     */
    void loadNewData();

    /**
     * Gets the score info between two exam types.
     * @param fromExamType exam type to convert from
     * @param toExamType exam type to convert to
     * @return scores data between the two exam types
     */
    Map<ScoreType, Map<ScoreType, ScoresMap>> getScoresMaps(ExamType fromExamType, ExamType toExamType);
}
