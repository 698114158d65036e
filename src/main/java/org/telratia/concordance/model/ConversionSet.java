package org.telratia.concordance.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One set of concordance data: its header, the raw conversions by exam-set code as parsed from
 * JSON, and the processed conversion maps by exam set.
 */
public class ConversionSet {
    private String version;
    private String status;
    private String effectiveDate;
    private Map<String, Object> conversions = new HashMap<String, Object>();
    private Map<ExamSet, Map<ScoreType, Map<ScoreType, ScoresMap>>> conversionMaps =
            new HashMap<ExamSet, Map<ScoreType, Map<ScoreType, ScoresMap>>>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void addConversion(String examSetCode, Map<String, Object> conversion) {
        conversions.put(examSetCode, conversion);
    }

    public Map<String, Object> getConversions() {
        return conversions;
    }

    public void addConversionMap(ExamSet examSet, Map<ScoreType, Map<ScoreType, ScoresMap>> conversionMap) {
        conversionMaps.put(examSet, conversionMap);
    }

    /**
     * Returns null when the set holds no conversion for the exam set.
     */
    public Map<ScoreType, Map<ScoreType, ScoresMap>> getConversionForExamSet(ExamSet examSet) {
        return conversionMaps.get(examSet);
    }
}
