/*
 * Per-hour cell for publishers: an event count and the lowest and highest execution time seen in
 * that hour. All three start at 0, and the update code in AbstractPubSubStatistics reads a 0 range
 * as having no sample yet; toString joins the values tab-separated.
 */
package com.oracle.retail.rib.event.statistics;

public class HourlyPublisherStatistics implements HourlyStatistics {

	private long eventCount;
	private long executionMinTime;
	private long executionMaxTime;

	
	public long getEventCount() {
		return eventCount;
	}
	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}



	@Override
	public long getExecutionMinTime() {
		return executionMinTime;
	}
	@Override
	public void setExecutionMinTime(long executionMinTime) {
		this.executionMinTime = executionMinTime;
	}
	@Override
	public long getExecutionMaxTime() {
		return executionMaxTime;
	}
	@Override
	public void setExecutionMaxTime(long executionMaxTime) {
		this.executionMaxTime = executionMaxTime;
	}
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("\tEventCount : ").append(getEventCount());
		sb.append("\tExecutionMinTime : ").append(getExecutionMinTime());
		sb.append("\tExecutionMaxTime : ").append(getExecutionMaxTime());
		return sb.toString();
	}

}
