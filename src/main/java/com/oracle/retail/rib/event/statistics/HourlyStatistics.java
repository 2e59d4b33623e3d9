/*
 * Per-hour cell contract for the pub/sub statistics table: an event count and an execution time
 * range.
 */
package com.oracle.retail.rib.event.statistics;

public interface HourlyStatistics {

	public abstract long getEventCount();

	public abstract void setEventCount(long eventCount);

	public abstract long getExecutionMinTime();

	public abstract void setExecutionMinTime(long executionMinTime);

	public abstract long getExecutionMaxTime();

	public abstract void setExecutionMaxTime(long executionMaxTime);

}
