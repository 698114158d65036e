/*
 * Holds the header of each conversion set as Gson reads it from JSON. Each of the three fields is
 * bound to its JSON key by @SerializedName and holds a nested Type with a status and a version. A
 * caller reads one set's version through that field's getter. A key missing from the JSON leaves
 * its field null, so the getter returns null.
 */
package org.telratia.concordance.model;

import com.google.gson.annotations.SerializedName;

/**
 * The header (status and version) of each conversion set. Filled by Gson from metadata.json,
 * under the same keys as the sets in ConcordanceData.
 */
public class Metadata {

    @SerializedName("sat<>sat")
    private Type oldSatToNewSat;

    @SerializedName("act<>rsat")
    private Type actToNewSat;

    @SerializedName("act<>oldsat")
    private Type actToOldSat;

    public Type getOldSatToNewSat() {
        return oldSatToNewSat;
    }

    public void setOldSatToNewSat(Type oldSatToNewSat) {
        this.oldSatToNewSat = oldSatToNewSat;
    }

    public Type getActToNewSat() {
        return actToNewSat;
    }

    public void setActToNewSat(Type actToNewSat) {
        this.actToNewSat = actToNewSat;
    }

    public Type getActToOldSat() {
        return actToOldSat;
    }

    public void setActToOldSat(Type actToOldSat) {
        this.actToOldSat = actToOldSat;
    }

    /**
     * Gson fills status and version by field name, so the keys inside each header object must be
     * exactly "status" and "version".
     */
    public static class Type {
        private String status;
        private String version;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
