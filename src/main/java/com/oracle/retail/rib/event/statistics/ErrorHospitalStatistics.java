/*
 * Holds a family with its error count and dependency count as plain mutable values with no logic;
 * both counts start at 0.
 */
package com.oracle.retail.rib.event.statistics;

public class ErrorHospitalStatistics  {

	private String family;
	private long errorCount;
	private long dependencyCount;
	
	
	public String getFamily() {
		return family;
	}
	public void setFamily(String family) {
		this.family = family;
	}
	public long getErrorCount() {
		return errorCount;
	}
	public void setErrorCount(long errorCount) {
		this.errorCount = errorCount;
	}
	public long getDependencyCount() {
		return dependencyCount;
	}
	public void setDependencyCount(long dependencyCount) {
		this.dependencyCount = dependencyCount;
	}

}
