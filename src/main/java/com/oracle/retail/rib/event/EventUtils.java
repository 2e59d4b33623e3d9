package com.oracle.retail.rib.event;

import com.norvivan.rib.j2ee.AdaptorInstance;

import java.util.Calendar;

/**
 * Container class for various utility methods that manipulate events.
 */
public class EventUtils {
	public static final String ADAPTER_PUBLISHER = "pub";
	public static final String ADAPTER_SUBSCRIBER = "sub";
	public static final String ADAPTER_HOSPITAL = "hosp";
	
	/**
	 * Determines if the adapter is a publisher or subscriber.
	 * @param adaptorInstance
	 * @return
	 */
	public static String getAdapterType(AdaptorInstance adaptorInstance){
		// Matching ignores case, and "tafr" adapters count as subscribers. Any other type, "hosp"
		// included, yields null.
		if(adaptorInstance.getAdaptorClassDef().getType().equalsIgnoreCase("pub"))
			return ADAPTER_PUBLISHER;
		else if(adaptorInstance.getAdaptorClassDef().getType().equalsIgnoreCase("sub") ||
				adaptorInstance.getAdaptorClassDef().getType().equalsIgnoreCase("tafr")){
			return ADAPTER_SUBSCRIBER;
		}
		else
			return null;
	}
	
	/**
	 * Create a new calendar entry based on the current timestamp but only for the date information.  
	 * I.e., the new entry is set to midnight of the day represented by the given Calendar instance.
	 * @param eventTimeStamp
	 * @return
	 */
	public static Calendar getDateInfoFromCalendar(Calendar eventTimeStamp){
		// This works on a clone, so the caller's calendar is unchanged. For example, 14:37:22.500
		// becomes 00:00:00.000 on the same day, in that calendar's time zone.
		Calendar dateCal = (Calendar)eventTimeStamp.clone();
		dateCal.set(Calendar.HOUR_OF_DAY, 0);
		dateCal.set(Calendar.MINUTE, 0);
		dateCal.set(Calendar.SECOND, 0);
		dateCal.set(Calendar.MILLISECOND, 0);
		return dateCal;
	}
	
	/**
	 * Create a new calendar entry based on the current timestamp and containing the date and hour information.
	 * @param eventTimeStamp
	 * @return
	 */
	public static Calendar getHourInfoFromCalendar(Calendar eventTimeStamp){
		// The same clone-and-truncate step keeps the hour, so 14:37:22.500 becomes 14:00:00.000.
		Calendar hourCal = (Calendar)eventTimeStamp.clone();
		hourCal.set(Calendar.MINUTE, 0);
		hourCal.set(Calendar.SECOND, 0);
		hourCal.set(Calendar.MILLISECOND, 0);
		return hourCal;
	}
}
