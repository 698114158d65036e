/*
 * Lists the kinds of section and total scores, each keyed by the short code fromCode matches.
 */
package org.telratia.concordance.model;

public enum ScoreType {
    CRITICAL_READING("cr", "Critical Reading"),
    READING_TEST("rtest", "Reading Test"),
    MATH("math", "Math"),
    MATH_TEST("mathtest", "Math Test"),
    WRITING("w", "Writing"),
    WRITING_TEST("wltest", "Writing Test"),
    CRITICAL_READING_AND_WRITING("crw", "Critical Reading & Writing"),
    EVIDENCE_BASED_READING_AND_WRITING("ebrw", "Evidence Based Reading & Writing"),
    CRITICAL_READING_AND_MATH("crm", "Critical Reading and Math"),
    TOTAL("total", "Total"),
    ENGLISH_WRITING("ew", "English / Writing");

    private String code;
    private String name;

    ScoreType(String code, String name) {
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
     * A linear scan over all constants; a code that matches none, or null, returns null.
     */
    public static ScoreType fromCode(String code) {
        for (ScoreType set : ScoreType.values()) {
            if (set.getCode().equals(code)) {
                return set;
            }
        }

        return null;
    }

}
