/*
 * Contract for publisher and subscriber statistics: summary fields that callers set, plus per-hour
 * updates keyed by event timestamp, read back as sorted dates with a map of hours to cells for
 * each date.
 */
package com.oracle.retail.rib.event.statistics;

import java.util.Calendar;
import java.util.Map;
import java.util.SortedSet;

public interface PubSubStatistics extends AdapterStatistics  {

	Long getTotalEventCount();

	void setTotalEventCount(long totalEventCount);

	Long getNumberOfCommits();

	void setNumberOfCommits(Long numberOfCommits);

	Long getNumberOfRollbacks();

	void setNumberOfRollbacks(Long numberOfRollbacks);

	Calendar getMostRecentEvent();

	void setMostRecentEvent(Calendar mostRecentEvent);

	Long getMostRecentAdapterExecutionTime();

	void setMostRecentAdapterExecutionTime(Long mostRecentAdapterExecutionTime);

	void updateEventCount(Calendar eventTimestamp);

	void updateExecutionTime(Calendar eventTimestamp, long executionTime);

    Map<Calendar, HourlyStatistics> getHourlyStatisticsForDate(Calendar dateCal);

    SortedSet<Calendar> getEventDates();

}
