/*
 * Per-hour cell for subscribers: an event count, the adapter execution time range and a second
 * range for integration API execution time. The shared update code in AbstractPubSubStatistics
 * fills the count and the first range, while SubscriberStatistics fills the second range through
 * its own update method. All values start at 0, and a range with both ends at 0 counts as empty.
 */
package com.oracle.retail.rib.event.statistics;

public class HourlySubscriberStatistics implements HourlyStatistics {

	private long eventCount;
	private long executionMinTime;
	private long executionMaxTime;
	
	/**
	 * Set through the setters; once a sample exists, updateIntegrationApiExecutionTime in
	 * SubscriberStatistics keeps min at or below max.
	 */
	private long integrationApiExecutionMinTime;
	private long integrationApiExecutionMaxTime;

	@Override
	public long getEventCount() {
		return eventCount;
	}
	@Override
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
	
	public long getIntegrationApiExecutionMinTime() {
		return integrationApiExecutionMinTime;
	}
	public void setIntegrationApiExecutionMinTime(long integrationApiExecutionMinTime) {
		this.integrationApiExecutionMinTime = integrationApiExecutionMinTime;
	}
	public long getIntegrationApiExecutionMaxTime() {
		return integrationApiExecutionMaxTime;
	}
	public void setIntegrationApiExecutionMaxTime(long integrationApiExecutionMaxTime) {
		this.integrationApiExecutionMaxTime = integrationApiExecutionMaxTime;
	}
	
	
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("\tEventCount : ").append(getEventCount());
		sb.append("\tExecutionMinTime : ").append(getExecutionMinTime());
		sb.append("\tExecutionMaxTime : ").append(getExecutionMaxTime());
		sb.append("\tIntegrationApiExecutionMinTime : ").append(getIntegrationApiExecutionMinTime());
		sb.append("\tIntegrationApiExecutionMaxTime : ").append(getIntegrationApiExecutionMaxTime());		
		return sb.toString();
	}


}
