/*
 * Lists the six directed conversions. Each code joins a source and a target exam code with ">",
 * which is the form ConcordanceData splits when choosing a conversion set.
 */
package org.telratia.concordance.model;

public enum ExamSet {
    OLD_SAT_TO_NEW_SAT("oldsat>rsat", "Old SAT to New SAT"),
    NEW_SAT_TO_OLD_SAT("rsat>oldsat", "New SAT to Old SAT"),
    OLD_SAT_TO_ACT("oldsat>act", "Old SAT to ACT"),
    ACT_TO_OLD_SAT("act>oldsat", "ACT to Old SAT"),
    NEW_SAT_TO_ACT("rsat>act", "New SAT to ACT"),
    ACT_TO_NEW_SAT("act>rsat", "ACT to New SAT");

    private String code;
    private String name;

    ExamSet(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * A linear scan over the six constants; any unmatched code, including null, yields null.
     */
    public static ExamSet fromCode(String code) {
        for (ExamSet set : ExamSet.values()) {
            if (set.getCode().equals(code)) {
                return set;
            }
        }

        return null;
    }
}
