/*
 * Holds one user's entered scores as strings for both directions: new format to old, and old to
 * new. It also keeps a flag for each direction. Every score starts as an empty string rather than
 * null, so its value can be used without a null check. resetOld and resetNew each clear one side
 * together with its flag and leave the other side untouched. resetAll clears both.
 */
package org.telratia.concordance.model;

public class UserScoreData {
    /**
     * These direction flags are independent, so both can be true at once. Each reset method clears
     * only its own flag.
     */
    private boolean newToOld;
    private boolean oldToNew;

    private String newTotalScore;
    private String newRwSectionScore;
    private String newMathSectionScore;
    private String newReadingTestScore;
    private String newWritingTestScore;
    private String newMathTestScore;

    /**
     * OldSectionScoresActivity writes these only when the value passes its validator, and reads
     * them back into its fields.
     */
    private String oldReadingScore;
    private String oldWritingScore;
    private String oldMathScore;

    /**
     * The constructor calls resetAll, so a new object never holds null scores.
     */
    public UserScoreData() {
        resetAll();
    }

    public void resetAll() {
        newToOld = false;
        oldToNew = false;

        newTotalScore = "";
        newRwSectionScore = "";
        newMathSectionScore = "";
        newReadingTestScore = "";
        newWritingTestScore = "";
        newMathTestScore = "";

        oldReadingScore = "";
        oldWritingScore = "";
        oldMathScore = "";
    }

    /**
     * Clears only the old-format scores and the old-to-new flag; all new-format fields keep their
     * values.
     */
    public void resetOld() {
        oldToNew = false;

        oldReadingScore = "";
        oldWritingScore = "";
        oldMathScore = "";
    }

    /**
     * Clears only the new-format scores and the new-to-old flag; the old-format fields are left as
     * they are.
     */
    public void resetNew() {
        newToOld = false;

        newTotalScore = "";
        newRwSectionScore = "";
        newMathSectionScore = "";
        newReadingTestScore = "";
        newWritingTestScore = "";
        newMathTestScore = "";
    }

    public boolean isOldToNew() {
        return oldToNew;
    }

    public void setOldToNew(boolean oldToNew) {
        this.oldToNew = oldToNew;
    }

    public String getNewTotalScore() {
        return newTotalScore;
    }

    public void setNewTotalScore(String newTotalScore) {
        this.newTotalScore = newTotalScore;
    }

    public String getNewMathSectionScore() {
        return newMathSectionScore;
    }

    public void setNewMathSectionScore(String newMathSectionScore) {
        this.newMathSectionScore = newMathSectionScore;
    }

    public String getNewMathTestScore() {
        return newMathTestScore;
    }

    public void setNewMathTestScore(String newMathTestScore) {
        this.newMathTestScore = newMathTestScore;
    }

    public String getNewReadingTestScore() {
        return newReadingTestScore;
    }

    public void setNewReadingTestScore(String newReadingTestScore) {
        this.newReadingTestScore = newReadingTestScore;
    }

    public String getNewRwSectionScore() {
        return newRwSectionScore;
    }

    public void setNewRwSectionScore(String newRwSectionScore) {
        this.newRwSectionScore = newRwSectionScore;
    }

    public boolean isNewToOld() {
        return newToOld;
    }

    public void setNewToOld(boolean newToOld) {
        this.newToOld = newToOld;
    }

    public String getNewWritingTestScore() {
        return newWritingTestScore;
    }

    public void setNewWritingTestScore(String newWritingTestScore) {
        this.newWritingTestScore = newWritingTestScore;
    }

    public String getOldMathScore() {
        return oldMathScore;
    }

    public void setOldMathScore(String oldMathScore) {
        this.oldMathScore = oldMathScore;
    }

    public String getOldReadingScore() {
        return oldReadingScore;
    }

    public void setOldReadingScore(String oldReadingScore) {
        this.oldReadingScore = oldReadingScore;
    }

    public String getOldWritingScore() {
        return oldWritingScore;
    }

    public void setOldWritingScore(String oldWritingScore) {
        this.oldWritingScore = oldWritingScore;
    }
}
