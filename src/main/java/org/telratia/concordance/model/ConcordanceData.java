/*
 * Holds the three conversion sets Gson reads from the JSON keys in the annotations, one for each
 * unordered pair of exams. getScoreConversions maps a directed ExamSet to the set covering its
 * pair, then lets that set pick the direction. getMetadata builds a new summary of each set's
 * status and version on every call.
 */
package org.telratia.concordance.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConcordanceData {

    @SerializedName("sat<>sat")
    private ConversionSet oldSatNewSatConversion;

    @SerializedName("act<>oldsat")
    private ConversionSet actOldSatConversion;

    @SerializedName("act<>rsat")
    private ConversionSet actNewSatConversion;

    public ConversionSet getOldSatNewSatConversion() {
        return oldSatNewSatConversion;
    }

    public void setOldSatNewSatConversion(ConversionSet oldSatNewSatConversion) {
        this.oldSatNewSatConversion = oldSatNewSatConversion;
    }

    public ConversionSet getActOldSatConversion() {
        return actOldSatConversion;
    }

    public void setActOldSatConversion(ConversionSet actOldSatConversion) {
        this.actOldSatConversion = actOldSatConversion;
    }

    public ConversionSet getActNewSatConversion() {
        return actNewSatConversion;
    }

    public void setActNewSatConversion(ConversionSet actNewSatConversion) {
        this.actNewSatConversion = actNewSatConversion;
    }

    /**
     * All three conversion sets must be non-null here, because each one is dereferenced with no
     * check.
     */
    public Metadata getMetadata() {
        Metadata metadata = new Metadata();

        Metadata.Type oldSatToNewSat = new Metadata.Type();
        oldSatToNewSat.setStatus(oldSatNewSatConversion.getStatus());
        oldSatToNewSat.setVersion(oldSatNewSatConversion.getVersion());
        metadata.setOldSatToNewSat(oldSatToNewSat);

        Metadata.Type actToNewSat = new Metadata.Type();
        actToNewSat.setStatus(actNewSatConversion.getStatus());
        actToNewSat.setVersion(actNewSatConversion.getVersion());
        metadata.setActToNewSat(actToNewSat);

        Metadata.Type actToOldSat = new Metadata.Type();
        actToOldSat.setStatus(actOldSatConversion.getStatus());
        actToOldSat.setVersion(actOldSatConversion.getVersion());
        metadata.setActToOldSat(actToOldSat);

        return metadata;
    }

    /**
     * Example: "act>oldsat" splits into [act, oldsat], which contains ACT but not new SAT, so the
     * ACT/old SAT set is used. Both directions of a pair pick the same set. Every ExamSet code
     * names two different exams, so the final branch is reached only when both ACT and new SAT
     * appear.
     */
    public Map<ScoreType, Map<ScoreType, ScoresMap>> getScoreConversions(ExamSet examSet) {
        String[] examCodes = examSet.getCode().split(">");
        List<String> examCodesList = Arrays.asList(examCodes);
        boolean containsACT = examCodesList.contains(ExamType.ACT.getCode());
        boolean containsNewSAT = examCodesList.contains(ExamType.NEW_SAT.getCode());

        ConversionSet convSet;
        if (containsNewSAT && !containsACT) {
            convSet = oldSatNewSatConversion;
        } else if (!containsNewSAT && containsACT) {
            convSet = actOldSatConversion;
        } else {
            convSet = actNewSatConversion;
        }

        return convSet.getConversionForExamSet(examSet);
    }
}
