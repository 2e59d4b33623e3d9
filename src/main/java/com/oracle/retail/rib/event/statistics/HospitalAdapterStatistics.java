/*
 * Adapter statistics with only the three shared fields (data collection time, status and adapter
 * type), each null until set. toString writes them tab-separated on one line ending in a newline;
 * it prints the collection time through Calendar.getTime only when one is set, and prints null
 * values as the text null.
 */
package com.oracle.retail.rib.event.statistics;

import java.util.Calendar;

public class HospitalAdapterStatistics implements AdapterStatistics {
	private String status;
	private Calendar dataCollectionTime;
	private String adapterType;

	
	@Override
	public void setDataCollectionTime(Calendar dataCollectionTime) {
		this.dataCollectionTime = dataCollectionTime;
	}
	@Override
	public Calendar getDataCollectionTime() {
		return this.dataCollectionTime;
	}
	
	@Override
	public void setStatus(String status) {
		this.status = status;
	}
	@Override
	public String getStatus() {
		return this.status;
	}
	
	@Override
	public void setAdapterType(String adapterType) {
		this.adapterType = adapterType;
	}
	@Override
	public String getAdapterType() {
		return this.adapterType;
	}
	
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("\tDataCollectionTime : ");
		if(this.getDataCollectionTime() != null) {
			sb.append(getDataCollectionTime().getTime());
		}
		sb.append("\tStatus : ").append(getStatus());
		sb.append("\tAdapter Type : ").append(getAdapterType()).append("\n");
		return sb.toString();
	}

}
