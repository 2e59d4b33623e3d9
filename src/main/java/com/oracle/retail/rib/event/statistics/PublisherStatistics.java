/*
 * Publisher statistics whose hourly cells are HourlyPublisherStatistics, created empty the first
 * time a date and hour is used.
 */
package com.oracle.retail.rib.event.statistics;

import java.util.Calendar;

public class PublisherStatistics extends AbstractPubSubStatistics {


	
	protected HourlyStatistics getHourlyStatistics(Calendar dateCal, Calendar hourCal) {
		HourlyStatistics stats = hourlyDataTable.get(dateCal, hourCal);
		if (stats == null) {
			stats = new HourlyPublisherStatistics();
		}
		return stats;
	}
	
	
	
	
}
