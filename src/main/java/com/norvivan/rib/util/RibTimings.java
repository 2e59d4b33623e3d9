package com.norvivan.rib.util;

import com.norvivan.rib.util.formatters.DateFormatter;
import com.norvivan.rib.util.formatters.DecimalFormatter;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 **************************************************************************************************
 * This class is used for processing the data of a timings log file.  The data is formated
 * into a readable form and written to a given PrintStream.  Reports can be generated for a
 * 24 hour period or for a specific time frame within a 24 hour period, broken down by
 * INSTANCE + TIMINGS TYPE.  The periods for which reports are generated for is dictated by
 * an interval setting.  The default is an hourly report.  If desired an interval greater than
 * 3600, can be used, for example an interval of 7200 would produce a report aggregated by 2 hours,
 * and 43200 would produce a report aggregated by a 12 hours.
 *
 * Example of command line arguments
 *
 * Args: process.log ALL 3600 00:00:00 23:00:00
 *
 * args[0] the timing output filename
 * args[1] the status code ("SUCCESS", "FAILURE" or "ALL" not case sensitive)
 * an optional "CSV" argument may follow the status and is skipped
 * args[2] the time interval in seconds for whitch every timings report line is broken up into
 * args[3] the timefrom field is a valid  "HH:mm:ss" String - Note: that this code converts it into a Date object
 * args[4] the timeto field is a valid  "HH:mm:ss" String -  Note: that this code converts it into a Date object
 ***************************************************************************************************
 */
public class RibTimings {

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RibTimings.java,v 1.9 2007/12/18 15:14:12 devuser Exp $";
	protected final Logger LOG = LoggerFactory.getLogger(getClass());
	
    /**
     * Offset of the default time zone in milliseconds on 1 January 1970, including any daylight
     * saving then in force. printHeaders
     * subtracts it so that a time formatted in the local zone prints the bucket's seconds-of-day
     * unchanged; at UTC+1 the offset is 3600000.
     */
    private static int tzOffset = java.util.TimeZone.getDefault().getOffset(0L);
	private final static DecimalFormatter decForm = new DecimalFormatter("#############.#####");
	private final static DateFormatter timeFormat = new DateFormatter("HH:mm:ss", false);

	/**
	 * Static state: processTimings replaces data on each call, and the printing helpers append to
	 * whichever bundle is current. The getters therefore return only the result of the latest
	 * call.
	 */
	private static Vector<Object> data;
	private static Vector<Object> bundle;

	/**
	 * The order of these names must match the order in which printTimingsLog appends values to
	 * each row.
	 */
	private static String[] cols = {
		"TIMING_TYPE", //-----------------------------------column 0
		"COUNT", //--------------------------------------column 1
		"AVERAGE_TIME (sec) <TIME_SUM / COUNT>", //---------column 2
		"STANDARD_DEVIATION (sec) <Math.sqrt((TIME_SQUARED_SUM - (TIME_SUM * TIME_SUM/COUNT))/(COUNT - 1))>", //--column 3
		"TIME_SUM (sec) <Sum of All Time Intervals For This Timing_Type>", //----------------------------------------column 4
		"TIME_SQUARED_SUM (sec) <Sum of Individual Squares of the Time Intervals For This Timing_Type >", //-------column 5
		"MIN_TIME (sec) <MINIMUM Time Taken for This Timing_Type>", //---------------------------------------------column 6
		"MAX_TIME (sec) <MAXIMUM Time Taken for This Timing_Type>", //---------------------------------------------column 7
		"THRESHOLD (sec) <By Default It is 10 sec>", //-------------------------------------------column 8
		"OVER_THRESHOLD_COUNT <No Of Time Intervals That Crossed Threshold>", //------------------------column 9
		"OVER_THRESHOLD_SUM (sec) <Sum of All Time Intervals That Crossed Threshold>", //----------------column 10
		"OVER_THRESHOLD_AVG (sec) <OVER_THRESHOLD_SUM / OVER_THRESHOLD_COUNT >" //-----------------column 11

	};

	private static String[] usage = {
		"USAGE:  java RibTimings fileName status [CSV] [interval [ startTime [endTime] | all  ]",
		"status is either SUCCESS, FAILURE, or ALL (case insensitive)",
		"interval is seconds for each report",
		"startTime and endTime are in the form HH:MI:SS.  The default endTime is the startTime"};


	private static String invalidInteger = "Invalid interval -- must be an integer";
	private static String invalidDate = "Invalid Date -- must be in the form HH:mm:ss";
	private static String timeText = "Timings for the Period";
	private static String toText = "to";
	private static String statusAll = "ALL";
	private static String COMMA = ",";
	private static String TAB = "\t";
	private static String ZERO = "0";
	private static String QUESTION = "?";

	public RibTimings() {
		LOG.debug(VERSION_STR);
	}
	/**
	 * Parses through args and generates a report
	 * 
	 * @param args Command line arguments
	 * @throws Exception A various collection of possible errors.
	 */
	public static void main(String[] args) throws java.lang.Exception {

		String filename = null;
		String status = null;
		String interval = null;
		String startDate = null;
		String endDate = null;
		
		// Fewer than two arguments prints the usage text and exits with status 1, before args[1]
		// is read.
		if (args.length < 2) {
			System.err.println(usage[0]);
			System.err.println(TAB + TAB + usage[1]);
			System.err.println(TAB + TAB + usage[2]);
			System.err.println(TAB + TAB + usage[3]);
			System.exit(1);
		}

		int currentArg=1;
		filename = args[0];
		// The status is upper-cased because filterBucketSetArrayByStatus compares it to "ALL"
		// case-sensitively.
		status = args[currentArg++].toUpperCase(Locale.ENGLISH);
		
		if (args.length > currentArg) {
			// Only the exact upper-case "CSV" is skipped. Any other token in this position is
			// taken as the interval. Output is comma-separated either way.
			if (args[currentArg].equals("CSV")) {
				++currentArg;
			}
		}

		interval = "";
		if (args.length > currentArg) {
           interval = args[currentArg];
		}
		
		// The position advances even when an argument is absent. Missing values stay "", which
		// processTimings treats as "use the default".
		currentArg++;
		startDate = "";
		if (args.length > currentArg) {
           startDate = args[currentArg].toUpperCase(Locale.ENGLISH);
		}
		
		currentArg++;
		endDate = "";
		if (args.length > currentArg) {
           endDate = args[currentArg].toUpperCase(Locale.ENGLISH);
		}
         
		currentArg++;
		printTimings(System.out, filename, status, interval, startDate, endDate);
	}

	/**
	 * Main processing method. Parses through the provided params and dumps the vector data
	 * 
	 * @param out PrintStream to dump data
	 * @param filename The filename to process 
	 * @param status A status code to compare and only print successful or failed processes
	 * @param interval A time interval value
	 * @param startDate The start date of the report
	 * @param endDate The end date of the report
	 */
	public static void printTimings(PrintStream out, String filename, String status, String interval, String startDate, String endDate) {
		processTimings(filename, status, interval, startDate, endDate);
		// Each bundle holds a header String, then the column-name array, then one Vector row per
		// timings type. Anything that is neither a String nor a Vector is cast to String[].
		for (int i = 0; i < data.size(); i++) {
			Vector bundle = (Vector)data.elementAt(i);
			for (int j = 0; j < bundle.size(); j++) {
				if (bundle.elementAt(j).getClass() == String.class) {
					out.println(bundle.elementAt(j));
				} else if (bundle.elementAt(j).getClass() == Vector.class) {
					java.util.Vector<String> elems = (Vector<String>)bundle.elementAt(j);
					for (int k = 0; k < elems.size(); k++) {
						out.print(elems.elementAt(k));
						if (k == elems.size() - 1) {
							out.println("");
						} else {
							out.print(COMMA);
						}
					}
				} else {
					String[] columnNames = (String[])bundle.elementAt(j);
					for (int k = 0; k < columnNames.length; k++) {
						out.print(columnNames[k]);
						if (k == columnNames.length - 1) {
							out.println("");
						} else {
							out.print(COMMA);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Returns a vector of the processed timings converted to strings
	 * 
	 * @param filename The filename to process 
	 * @param status A status code to compare and only print successful or failed processes
	 * @param interval A time interval value
	 * @param startDate The start date of the report
	 * @param endDate The end date of the report
	 * @return A Vector of data
	 */
	public static Vector<Object> getTimings(String filename, String status, String interval, String startDate, String endDate) 
	{
		processTimings(filename, status, interval, startDate, endDate);
		return data;
	}

	/**
	 * Returns a vector of the processed timings converted to strings
	 * 
	 * @param filename The filename to process 
	 * @param status A status code to compare and only print successful or failed processes
	 * @param interval A time interval value
	 * @param startDate The start date of the report
	 * @return A Vector of data
	 */
	public static Vector<Object> getTimings(String filename, String status, String interval, String startDate) 
	{
		// The end time defaults to the start time, so the report covers only the interval that
		// contains the start time.
		return getTimings(filename, status, interval, startDate, startDate);
	}
	
	
	static void processTimings(String filename, String status, String intervalValue, String startDateValue, String endDateValue) {
		data = new Vector<Object>();
		// The default interval is one hour. A non-integer interval exits with status 1.
		int interval = 3600;
		if (intervalValue!=null && !intervalValue.equals("")) {
			try {
				interval = java.lang.Integer.parseInt(intervalValue);
			} catch (Exception e) {
				System.err.println(invalidInteger);
				e.printStackTrace();
				System.exit(1);
			}
		}

		java.util.Date startDate = null;
		java.util.Date endDate = null;
		// "ALL" in the start position means no time filter. An empty end time means the same as
		// the start time.
		if (startDateValue != null && !startDateValue.equals("") && !startDateValue.equals(statusAll)) {
			if (endDateValue == null || endDateValue.length() <= 0) {
				endDateValue = startDateValue;
			}
			try {
				startDate = timeFormat.parse(startDateValue);
				endDate = timeFormat.parse(endDateValue);
			} catch (Exception e) {
				System.err.println(invalidDate);
				e.printStackTrace();
				System.exit(1);
			}
		}
		ProcessTimingsLog ptl = new ProcessTimingsLog(interval);
		ptl.processFile(filename);
		Iterator<String> iter = ptl.getBucketSetArrayKeys().iterator();
		while (iter.hasNext()) {
			String threadId = iter.next();
			BucketSet[] bsArray = ptl.getBucketSetArray(threadId);
			// The time filter is applied before the status filter. Both return arrays indexed by
			// bucket-set position.
			bsArray = filterBucketSetArrayByTime(bsArray, startDate, endDate);
			bsArray = filterBucketSetArrayByStatus(bsArray, status);
			printAllVectorTimings(bsArray);	
		}
	}
	
	
	//builds one bundle for each instance name found in the bucket sets
	static void printAllVectorTimings(BucketSet[] bsArray) 
	{
		BucketSet bs2; //used for filtering a bucketset down to the current instancename and timingtype
		BucketSet[] tempBSArray = new BucketSet[1]; //array used to send into calling the printAllTimings method
		String[] sarray;
		HashSet < String > hs;
		for (int i = 0; i < bsArray.length; i++) {
			BucketSet bs = bsArray[i];
			if (bs.getBucketCount() > 0) {
				hs = new HashSet < String > ();
				Enumeration<TimingsBucket> localEnum = bs.getAllTimingsBuckets();
				while (localEnum.hasMoreElements()) {
					TimingsBucket tb = localEnum.nextElement();
					hs.add(tb.getInstanceName());
				}
				// HashSet order is unspecified, so the order of the instance bundles in the output
				// can differ between runs.
				sarray = hs.toArray(new String[0]);
				for (int ii = 0; ii < sarray.length; ii++)
				{
					// The new bundle is stored in the static field before printHeaders and
					// printAllTimings, which both append to it.
					bundle = new Vector<Object>();
					if (! (sarray[ii].equals("."))) {}
					bs2 = bs.filterByInstanceName(sarray[ii], true);
					tempBSArray[0] = bs2;
					printHeaders(bs2);
					printAllTimings(tempBSArray);
					data.addElement(bundle);
				}
			} //end if
		} //for
	}

	static void printAllTimings(BucketSet[] bsArray) {
		// The TreeMap keyed by id sorts rows by ascending timings type id and keeps one entry per
		// id across all buckets.
		Map<Integer,TimingsType> sortedMap = new java.util.TreeMap<Integer, TimingsType>();
		for (int i = 0; i < bsArray.length; i++) {
			BucketSet bs = bsArray[i];
			Enumeration<TimingsBucket> localEnum = bs.getAllTimingsBuckets();
			while (localEnum.hasMoreElements()) {
				TimingsBucket tb = localEnum.nextElement();
				TimingsType tt = tb.getTimingsType();
				sortedMap.put(new Integer(tt.getId()),tt);
			}
		}
		
		Iterator<Integer> keyIter = sortedMap.keySet().iterator();
		while(keyIter.hasNext())
		{
			Integer id = keyIter.next();
			TimingsType tt = sortedMap.get(id);
			printTimingsLog(tt, bsArray);
		}
	} 

	static void printTimingsLog(TimingsType tt, BucketSet[] bsArray) {
		for (int i = 0; i < bsArray.length; i++) {
			BucketSet bs = bsArray[i];
			bs = bs.filterByTimingsType(tt, true);
			StatsBucket sb = bs.rollupAllBuckets();
			Vector<String> row = new Vector<String>(); // one report line for this timings type
			row.addElement(tt.toString());
			row.addElement(decForm.format(sb.getCount()).toString());
			row.addElement(decForm.format(sb.getAverageTime()).toString());
			row.addElement(decForm.format(sb.getSTDDeviation()).toString());
			row.addElement(decForm.format(sb.getTimeSum()).toString());
			row.addElement(decForm.format(sb.getTimeSquaredSum()).toString());
			row.addElement(decForm.format(sb.getMinTime()).toString());
			row.addElement(decForm.format(sb.getMaxTime()).toString());
			row.addElement(decForm.format(sb.getThreshold()).toString());
			row.addElement(decForm.format(sb.getOverThresholdCount()).toString());
			// With no sample over the threshold, the sum prints as 0 and the average as "?",
			// avoiding a division by zero.
			if(sb.getOverThresholdCount() > 0.0)	{
				row.addElement(decForm.format(sb.getThresholdSum()).toString());
				row.addElement(decForm.format((sb.getThresholdSum()/sb.getOverThresholdCount())).toString());
			}
			else	{
				row.addElement(ZERO);
				row.addElement(QUESTION);
			}
			bundle.addElement(row);
		}
	}
	
	static void printHeaders(BucketSet bs) 
	{
		// For interval number 2 and length 3600 in UTC: start = 7200000 ms = 02:00:00, end =
		// 3*3600*1000 - 1000 = 10799000 ms = 02:59:59.
		java.sql.Time start =  new java.sql.Time(bs.getIntervalNumber()*bs.getIntervalLength()*1000 - tzOffset); 
		java.sql.Time end =  new java.sql.Time((bs.getIntervalNumber()+1)*bs.getIntervalLength()*1000 - tzOffset - 1000); 
		bundle.addElement(timeText+" "+timeFormat.format(start)+" "+toText+" "+timeFormat.format(end));
		bundle.addElement(cols);
	}



	
	private static BucketSet[] filterBucketSetArrayByTime(BucketSet[] bsArray, java.util.Date startDate, java.util.Date endDate) {
		// No time filtering when either bound is missing or the array is empty.
		if (startDate==null || endDate==null || bsArray.length<1) {
			return bsArray;
		}
		int intervalLength = bsArray[0].getIntervalLength();
		int startIndex = BucketSet.getBucketSetIndex(startDate,intervalLength);
		int endIndex = BucketSet.getBucketSetIndex(endDate,intervalLength);
		// Both indices are inclusive, so indices 2 to 5 give 4 sets. An end before the start gives
		// a length of zero or less, and a negative length makes the allocation throw.
		BucketSet[] result = new BucketSet[1+endIndex-startIndex];
		for (int i=0;i<result.length;i++) {
			result[i] = bsArray[i+startIndex];
		}
		return result;
	}

	private static BucketSet[] filterBucketSetArrayByStatus(BucketSet[] bsArray, String status) {
		if (status.equals(statusAll)) {
			return bsArray;
		}
		// result is the argument array itself, so the caller's array elements are replaced in
		// place.
		BucketSet[] result = bsArray;
		for (int i=0;i<bsArray.length;i++) {
			BucketSet bs = bsArray[i];
			bsArray[i] = bs.filterByStatus(status,true);
		}
		return result;
	}


}
