package com.norvivan.rib.domain.hospital.bo;

/**
 * Container for grouped counts of hospital entries.
 *
 */
public class ErrorCountGroup {
    /**
     * Fields are package-private, so code in this package can fill them directly without the
     * setters. Counts are long and start at 0, and the strings stay null until set.
     */
    String family;
    long errorCount;
    long dependencyCount;
    String adapterClassDef;

    /**
     * @return the adapterClassDef
     */
    public String getAdapterClassDef() {
        return adapterClassDef;
    }

    /**
     * @param adapterClassDef the adapterClassDef to set
     */
    public void setAdapterClassDef(String adapterClassDef) {
        this.adapterClassDef = adapterClassDef;
    }

    /**
     * @return the family
     */
    public String getFamily() {
        return family;
    }

    /**
     * @param family the family to set
     */
    public void setFamily(String family) {
        this.family = family;
    }

    /**
     * @return the errorCount
     */
    public long getErrorCount() {
        return errorCount;
    }

    /**
     * @param errorCount the errorCount to set
     */
    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * @return the dependencyCount
     */
    public long getDependencyCount() {
        return dependencyCount;
    }

    /**
     * @param dependencyCount the dependencyCount to set
     */
    public void setDependencyCount(long dependencyCount) {
        this.dependencyCount = dependencyCount;
    }
}
