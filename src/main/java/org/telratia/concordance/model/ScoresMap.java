/*
 * Describes one conversion from a source score type to a target type. It holds both scales and a
 * lookup table keyed by source score strings.
 */
package org.telratia.concordance.model;

import java.util.Map;

public class ScoresMap {
    private ScoreType sourceScoreType;
    private ScoreType targetScoreType;
    private ScoreRange sourceRange;
    private ScoreRange targetRange;
    /**
     * The map passed to the constructor is kept as that same reference, so later changes made
     * through it show up in convertScore.
     */
    private Map<String, String> scoresTable;

    public ScoresMap(ScoreType sourceScoreType, ScoreType targetScoreType, ScoreRange sourceRange,
                     ScoreRange targetRange, Map<String, String> scoresTable) {
        this.sourceScoreType = sourceScoreType;
        this.targetScoreType = targetScoreType;
        this.sourceRange = sourceRange;
        this.targetRange = targetRange;
        this.scoresTable = scoresTable;
    }

    public ScoreType getTargetScoreType() {
        return targetScoreType;
    }

    public ScoreType getSourceScoreType() {
        return sourceScoreType;
    }

    public ScoreRange getSourceRange() {
        return sourceRange;
    }

    public void setSourceRange(ScoreRange sourceRange) {
        this.sourceRange = sourceRange;
    }

    public ScoreRange getTargetRange() {
        return targetRange;
    }

    public void setTargetRange(ScoreRange targetRange) {
        this.targetRange = targetRange;
    }

    /**
     * Lookup is an exact string match, so "650" and "650.0" are different keys. A score with no
     * entry yields null, following the Map.get contract.
     */
    public String convertScore(String score) {
        return scoresTable.get(score);
    }
}
