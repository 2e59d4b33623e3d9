/*
 * Keeps publish/subscribe statistics for one adapter: summary fields that callers set, plus a
 * table of per-hour counters keyed by date and hour. Each update method turns an event timestamp
 * into date and hour keys with EventUtils, asks the subclass for that cell, changes it and puts it
 * back, so a new cell only enters the table on that put. Readers get the dates as a sorted set
 * and, for each date, a map of hours to cells; toString prints everything.
 */
package com.oracle.retail.rib.event.statistics;

import com.google.common.collect.TreeBasedTable;
import com.oracle.retail.rib.event.EventUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.SortedSet;

public abstract class AbstractPubSubStatistics implements PubSubStatistics {
	private String status;
	private Calendar dataCollectionTime;
	private String adapterType;

	/**
	 * Summary fields start null and change only through their setters; the update methods below
	 * never touch them.
	 */
	private Long totalEventCount;
	private Long numberOfCommits;
	private Long numberOfRollbacks;
	private Calendar mostRecentEvent;
	private Long mostRecentAdapterExecutionTime;

	/**
	 * Row key is the date Calendar and column key the hour Calendar, both sorted in Calendar's
	 * time order; each cell holds the subclass's HourlyStatistics type.
	 */
	protected final TreeBasedTable<Calendar, Calendar, HourlyStatistics> hourlyDataTable = TreeBasedTable.create();

	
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
	public Long getTotalEventCount() {
        return totalEventCount;
    }
    @Override
    public void setTotalEventCount(long totalEventCount) {
        this.totalEventCount = totalEventCount;
    }
    @Override
    public Long getNumberOfCommits() {
        return numberOfCommits;
    }
    @Override
    public void setNumberOfCommits(Long numberOfCommits) {
        this.numberOfCommits = numberOfCommits;
    }
    @Override
    public Long getNumberOfRollbacks() {
        return numberOfRollbacks;
    }
    @Override
    public void setNumberOfRollbacks(Long numberOfRollbacks) {
        this.numberOfRollbacks = numberOfRollbacks;
    }
    @Override
    public Calendar getMostRecentEvent() {
        return mostRecentEvent;
    }
    @Override
    public void setMostRecentEvent(Calendar mostRecentEvent) {
        this.mostRecentEvent = mostRecentEvent;
    }
    @Override
    public Long getMostRecentAdapterExecutionTime() {
        return mostRecentAdapterExecutionTime;
    }
    @Override
    public void setMostRecentAdapterExecutionTime(Long mostRecentAdapterExecutionTime) {
        this.mostRecentAdapterExecutionTime = mostRecentAdapterExecutionTime;
    }

	/**
	 * The date goes through the same EventUtils helper as the update methods, so the lookup hits
	 * the same row key. Guava returns a view backed by the table, which is empty when no event was
	 * recorded for that date.
	 */
	@Override
    public Map<Calendar,HourlyStatistics> getHourlyStatisticsForDate(Calendar dateCal) {
	    Calendar searchCal = EventUtils.getDateInfoFromCalendar(dateCal);
        Map<Calendar,HourlyStatistics> data = hourlyDataTable.row(searchCal);
	    return data; 
    }

    @Override
    public SortedSet<Calendar> getEventDates() {
        // Ascending set of date row keys, backed by the table.
        return hourlyDataTable.rowKeySet();
    }

    @Override
	public void updateEventCount(Calendar eventTimestamp) {
	    System.out.println("pub updateEventCount called");
		Calendar dateCal = EventUtils.getDateInfoFromCalendar(eventTimestamp);
		Calendar hourCal = EventUtils.getHourInfoFromCalendar(eventTimestamp);
		// This may be a new cell that is not yet stored, with count 0; the put below adds it, so
		// the first event of an hour goes from 0 to 1 and is then stored.
		HourlyStatistics stats = getHourlyStatistics(dateCal, hourCal);
		long total = stats.getEventCount();
		total++;
		System.out.println("pub updateEventCount called total=" + total);
		stats.setEventCount(total);
		hourlyDataTable.put(dateCal, hourCal, stats);
	}
	@Override
    public void updateExecutionTime(Calendar eventTimestamp, long executionTime) {
        Calendar dateCal = EventUtils.getDateInfoFromCalendar(eventTimestamp);
        Calendar hourCal = EventUtils.getHourInfoFromCalendar(eventTimestamp);
        HourlyStatistics stats = getHourlyStatistics(dateCal, hourCal);
        // Zero in both min and max means the hour has no sample yet. For samples 50, 30, 80: the
        // first sets min=max=50, 30 lowers min to 30, and 80 is at least 50 so max becomes 80.
        if(stats.getExecutionMaxTime() == 0 && stats.getExecutionMinTime() == 0) { //first time
            stats.setExecutionMinTime(executionTime);
            stats.setExecutionMaxTime(executionTime);
        } else if(executionTime < stats.getExecutionMinTime()) {
            stats.setExecutionMinTime(executionTime);
        } else if (executionTime >= stats.getExecutionMaxTime()) {
            stats.setExecutionMaxTime(executionTime);
        }
        System.out.println("maxtime=" + stats.getExecutionMaxTime() + " mintime=" + stats.getExecutionMinTime());
        
        hourlyDataTable.put(dateCal, hourCal, stats);
    }
	
	/**
	 * Returns the stored cell for this date and hour, or a new empty one that the caller must put
	 * into hourlyDataTable.
	 */
	protected abstract HourlyStatistics getHourlyStatistics(Calendar dateCal, Calendar hourCal);
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("\tDataCollectionTime : ");
		if(this.getDataCollectionTime() != null) {
			sb.append(getDataCollectionTime().getTime());
		}
		sb.append("\tStatus : ").append(getStatus());
		sb.append("\tAdapter Type : ").append(getAdapterType());
		sb.append("\tTotal Event Count : ").append(getTotalEventCount());
		sb.append("\tNumber Of Commits : ").append(getNumberOfCommits());
		sb.append("\tNumber Of Rollbacks : ").append(getNumberOfRollbacks());
		if(getMostRecentEvent() != null) {
		    sb.append("\tMost Recent Event : ").append(getMostRecentEvent().getTime());
		} else {
		    sb.append("\tMost Recent Event : null");
		}
		
		// Only the subscriber subclass has an API execution time, so only that type prints it.
		if(this instanceof SubscriberStatistics) {
		    sb.append("\tMost Recent Api Execution Time : ").append(((SubscriberStatistics)this).getMostRecentApiExecutionTime());
		}
		
		sb.append("\tMost Recent Adapter Execution Time : ").append(getMostRecentAdapterExecutionTime()).append("\n");
		// Dates and hours print in ascending order because the table is tree based; each hour
		// prints as its HOUR_OF_DAY field.
		for (Calendar rowKey : hourlyDataTable.rowKeySet()) {
			Map<Calendar, HourlyStatistics> row = hourlyDataTable.row(rowKey);
			sb.append("\tDate ").append(rowKey.getTime()).append(":\n");
			for (Calendar colKey : row.keySet()) {
				sb.append("\tHour ").append(colKey.get(Calendar.HOUR_OF_DAY)).append(":\n");
				HourlyStatistics hourlyStat = row.get(colKey);
				sb.append(hourlyStat.toString()).append("\n");
			}
		}
		sb.append("\n");
		return sb.toString();
	}


}
