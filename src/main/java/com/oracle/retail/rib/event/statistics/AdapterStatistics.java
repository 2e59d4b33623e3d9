/*
 * Common contract for an adapter's status, type and data collection time, shared by pub/sub and
 * hospital statistics.
 */
package com.oracle.retail.rib.event.statistics;

import java.util.Calendar;

public interface AdapterStatistics {

	public void setDataCollectionTime(Calendar dataCollectionTime);
	public Calendar getDataCollectionTime();

	public void setStatus(String status);
	public String getStatus();

	public void setAdapterType(String adapterDescription);
	public String getAdapterType();

}
