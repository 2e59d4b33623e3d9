package com.norvivan.rib.util;

import com.norvivan.rib.util.formatters.DateFormatter;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XMLDate is used to hold a date that is sent over the XML stream/file.
 */
public class XMLDate {

	/** Instantiate a version string for this java */
	private static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/XMLDate.java,v 1.5 2010/04/30 21:02:53 jdoe Exp $";
	
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * yyyyMMddHHmmss text for 1 January 1901, midnight.
     */
    public static final String EMPTYDATE = "19010101000000";

    private Calendar cal;
    private DateFormatter dateFormat;
    
    /**
	 * The <code>XMLDate()</code> method: Default constructor
	 */
	public XMLDate() {
		LOG.debug(VERSION_STR);
		cal = Calendar.getInstance();
		dateFormat = new DateFormatter("yyyyMMddHHmmss", false);
        // Only the listed fields are set; MILLISECOND keeps the current time's value, which the
        // seconds-resolution format does not show.
        cal.set(1901, Calendar.JANUARY, 1, 0, 0, 0);
        // Non-lenient: an out-of-range field is rejected when getTime computes the date. For
        // example, setMonth(2) with setDay(30) fails in getDateString, not in the setter.
        cal.setLenient(false);
	}

	/**
	 * Implementation of the <code>reset()</code> method. Resets the date.
	 */
	public void reset() {
        cal.set(1901, Calendar.JANUARY, 1, 0, 0, 0);
	}


	/**
	 * Sets the year
	 * @param year 		the year value
	 */
	public void setYear(int year) {
        cal.set(Calendar.YEAR, year);
	}
	
	@Deprecated
    public void setYear(String year) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text. A
        // leading zero such as "07" is accepted.
        setYear(Integer.parseInt(year));
    }
	

	/**
	 * Sets the month
	 * @param month 		the month value (1-12)
	 */
	public void setMonth(int month) {
        // Converts 1-12 to Calendar's 0-based months, e.g. 12 becomes 11. An input of 0 gives -1,
        // which is rejected later.
        cal.set(Calendar.MONTH, month - 1);
	}
	
	@Deprecated
    public void setMonth(String month) {
        setMonth(Integer.parseInt(month));
    }
    

	/**
	 * Sets the day
	 * @param day 		the day value
	 */
	public void setDay(int day) {
        cal.set(Calendar.DAY_OF_MONTH, day);
	}
	
	@Deprecated
    public void setDay(String day) {
        setDay(Integer.parseInt(day));
    }
    

	/**
	 * Sets the hour
	 * @param hour 		the hour value
	 */
	public void setHour(int hour) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
	}
	
	@Deprecated
    public void setHour(String hour) {
        setHour(Integer.parseInt(hour));
    }
    

	/**
	 * Sets the minute
	 * @param minute 		the minute value
	 */
	public void setMinute(int minute) {
        cal.set(Calendar.MINUTE, minute);
	}
	
	@Deprecated
    public void setMinute(String minute) {
        setMinute(Integer.parseInt(minute));
    }
    

	/**
	 * Sets the second
	 * @param second 		the second value
	 */
	public void setSecond(int second) {
        cal.set(Calendar.SECOND, second);
	}
	
	@Deprecated
    public void setSecond(String second) {
        setSecond(Integer.parseInt(second));
    }
    

	/**
	 * Implementation of the <code>getDateString()</code> method. Builds the date string.
     * @throws RuntimeException In case of an invalid date.
	 */
	public String getDateString() {
        String date = "";
        
        try {
                 // cal.getTime() is where the non-lenient check happens, so the
                 // IllegalArgumentException may come from it as well as from format.
                 date = dateFormat.format(cal.getTime());
        } catch (IllegalArgumentException ex) {
            throw new RuntimeException("Invalid date.  " + ex.toString());
        }
        
        return date;
	}
}
