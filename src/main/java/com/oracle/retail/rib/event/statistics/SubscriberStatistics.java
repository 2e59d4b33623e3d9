/*
 * Subscriber statistics whose hourly cells are HourlySubscriberStatistics; it adds the most recent
 * API execution time and an hourly integration API time range. updateIntegrationApiExecutionTime
 * follows the same get, change, put steps as the inherited updates, so all three can write to the
 * same cell for one timestamp.
 */
package com.oracle.retail.rib.event.statistics;

import com.oracle.retail.rib.event.EventUtils;

import java.util.Calendar;

public class SubscriberStatistics extends AbstractPubSubStatistics {

	private Long mostRecentApiExecutionTime;
	

	public Long getMostRecentApiExecutionTime() {
		return mostRecentApiExecutionTime;
	}
	public void setMostRecentApiExecutionTime(Long mostRecentApiExecutionTime) {
		this.mostRecentApiExecutionTime = mostRecentApiExecutionTime;
	}

	
	public void updateIntegrationApiExecutionTime(Calendar eventTimestamp, long executionTime) {
		
		Calendar dateCal = EventUtils.getDateInfoFromCalendar(eventTimestamp);
		Calendar hourCal = EventUtils.getHourInfoFromCalendar(eventTimestamp);
		// The cast relies on every cell in the table having been created by getHourlyStatistics
		// below. Zero at both ends means no API sample yet; samples 20, 10, 40 give min 10 and max
		// 40.
		HourlySubscriberStatistics stats = (HourlySubscriberStatistics)getHourlyStatistics(dateCal, hourCal);
		if (stats.getIntegrationApiExecutionMaxTime() == 0 && stats.getIntegrationApiExecutionMinTime() == 0) { // first time
			stats.setIntegrationApiExecutionMaxTime(executionTime);
			stats.setIntegrationApiExecutionMinTime(executionTime);
		} else if (executionTime < stats.getIntegrationApiExecutionMinTime()) {
			stats.setIntegrationApiExecutionMinTime(executionTime);
		} else if (executionTime >= stats.getIntegrationApiExecutionMaxTime()) {
			stats.setIntegrationApiExecutionMaxTime(executionTime);
		}
		hourlyDataTable.put(dateCal, hourCal, stats);
	}
	
	protected HourlyStatistics getHourlyStatistics(Calendar dateCal, Calendar hourCal) {
		HourlyStatistics stats = hourlyDataTable.get(dateCal, hourCal);
		if (stats == null) {
			stats = new HourlySubscriberStatistics();
		}
		return stats;
	}

	

}
