/*
 * Lists the three exams; their codes are the pieces that make up ExamSet codes.
 */
package org.telratia.concordance.model;

public enum ExamType {
    OLD_SAT("oldsat", "Old SAT"),
    NEW_SAT("rsat", "New SAT"),
    ACT("act", "ACT");

    private String code;
    private String name;

    ExamType(String code, String name) {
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
     * Returns null for any code that matches none of the three constants, including null.
     */
    public static ExamType fromCode(String code) {
        for (ExamType set : ExamType.values()) {
            if (set.getCode().equals(code)) {
                return set;
            }
        }

        return null;
    }
}
