/*
 * Holds a score scale's bounds and step as strings, with the step defaulting to "10".
 */
package org.telratia.concordance.model;

public class ScoreRange {
    private String min;
    private String max;
    private String increment = "10";
    private boolean isDecimal;

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public boolean isDecimal() {
        return isDecimal;
    }

    /**
     * Passing true forces the step to "0.5", while false leaves the current step alone. So when
     * both setters are used, whichever runs last decides the step.
     */
    public void setIsDecimal(boolean isDecimal) {
        this.isDecimal = isDecimal;
        if (isDecimal) {
            this.increment = "0.5";
        }
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public void setMin(String min) {
        this.min = min;
    }
}
