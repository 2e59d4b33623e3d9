/*
 * Reads pipe-separated log lines from a file or standard input, turns each recognised line into a
 * timestamp record, and gathers interval statistics into time-sliced bucket sets. processFile
 * feeds each line to parseAndSaveTimeStamp, which hands any recognised timestamp to SaveTimeStamp.
 * Timestamps are grouped in processTimings under a module.instance key. When an end-collab
 * timestamp arrives, processTimeStamps walks the group and files each interval either into a
 * temporary bucket set, while the status is still unknown, or into the bucket set chosen by the
 * group's first timestamp. The group is then replaced by one holding only that end-collab
 * timestamp, and the instance fields messageFamily and messageType are shared and overwritten by
 * all these steps.
 */
package com.norvivan.rib.util;

import com.norvivan.rib.util.formatters.DateFormatter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessTimingsLog {
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/ProcessTimingsLog.java,v 1.7 2007/12/16 08:31:09 devuser Exp $";

	private static final String MESSAGE_FAMILY = "MyMessageFamily";
	private static final String MESSAGE_TYPE = "MyMessageType";
	private static final String ALL_THREADS = "ALL THREADS";
	private static final String THREAD_ID_STR = "Thread ID: ";
	private static final String PARSE_ERROR_STR = "ERROR parsing line ";
	private static final String QUOTE = "'";
	private static final String UNKNOWN = "Unknown";
	private static final String PERIOD_SEPARATOR = ".";
	private static final String SYSTEM_IN_ARG = "-";
	private static final String ERROR_ON_LINE_NUMBER = "Error on line #";
	private static final String ERROR_EXCLAIM = "Error!! ";
	private static final String COLON = ": ";
	private static final String WILDCARD = ".*";

	private static final String DATE_TIME_FORMAT = "yyyy.MM.dd HH:mm:ss.SSS";

	private static final String TEMP_BUCKET_SET_NAME = "TempBucketSet";
	private static final int INITIAL_BUCKET_SET_ARRAY_MAP_SIZE = 32;
	private static final int INITIAL_PROCESS_TIMINGS_MAP_SIZE = 32;
	/**
	 * Passed as the second argument to each BucketSet built here, except the replacement temp set
	 * in updateTempBucketSetStatus, which gets 1.
	 */
	private static final int THRESHOLD = 10;

	/**
	 * Shared across parse and processing calls; each end-collab reloads them from the group's
	 * hashtable before processing.
	 */
	private String messageFamily = "";
	private String messageType = "";
	/**
	 * When false, every timestamp is looked up under the single ALL THREADS name instead of its
	 * own id.
	 */
	private boolean reportByThreads = false;

	private Map<String, BucketSet[]> bucketSetArrays = new HashMap(
			INITIAL_BUCKET_SET_ARRAY_MAP_SIZE);

	/**
	 * key is moduleName.instanceName, value is a Hashtable
	 * 
	 * contents of the Hashtable: key - MyMessageFamily value - the message family,
	 * key - MyMessageType value - the message type, key - "RIB_TIMESTAMP_ARRAY"
	 * value - the list of RIBTimestamps, key - TempBucketSet value - the temporary
	 * bucket set, key - TimestampType.ENDCOLLABGEN value - the last end collab
	 * RIBTimestamp
	 */
	private Map<String, Hashtable<Object, Object>> processTimings = new HashMap(
			INITIAL_PROCESS_TIMINGS_MAP_SIZE);

	/**
	 * Width in seconds of one bucket set; BucketSet.getBucketSetIndex uses it to map a timestamp
	 * to an array slot.
	 */
	private int secondsPerBucketSet;

	/**
	 * Reused for every line: parseAndSaveTimeStamp resets it per line, and the family/type branch
	 * keeps reading tokens from it after the message text.
	 */
	private RibStringTokenizer strTknzr = new RibStringTokenizer();
	/**
	 * Kept as a field so the finally block in processFile can close it.
	 */
	private LineNumberReader lr = null;

	private static final String RIB_TIMESTAMP_ARRAY = "RIB_TIMESTAMP_ARRAY";

	ProcessTimingsLog(int secondsPerBucketSet) {
		LOG.debug(VERSION_STR);

		this.secondsPerBucketSet = secondsPerBucketSet;
	}

	void setReportByThreads(boolean reportByThreads) {
		this.reportByThreads = reportByThreads;
	}

	/**
	 * Looks up the array under the thread id or ALL THREADS, and builds a new one named with the
	 * Thread ID prefix when the lookup misses.
	 */
	BucketSet[] getBucketSetArray(String idString) {
		String bucketSetName = ALL_THREADS;
		if (reportByThreads) {
			bucketSetName = idString;
		}
		BucketSet[] result = bucketSetArrays.get(bucketSetName);
		if (result == null) {
			result = BucketSet.createBucketSetArray(THREAD_ID_STR + idString, THRESHOLD, secondsPerBucketSet);
			bucketSetArrays.put(idString, result);
		}
		return result;
	}

	BucketSet getBucketSet(String idString, Date ts) {
		String bucketSetName = ALL_THREADS;
		if (reportByThreads) {
			bucketSetName = idString;
		}
		BucketSet[] bsArray = getBucketSetArray(bucketSetName);
		// The timestamp picks the slot, so all stats for one time window land in the same
		// BucketSet.
		return bsArray[BucketSet.getBucketSetIndex(ts, secondsPerBucketSet)];
	}

	Set<String> getBucketSetArrayKeys() {
		return bucketSetArrays.keySet();
	}

	/**
	 * Expected layout is time|module|instance|thread|message, with family|type after the message
	 * for a family/type line; missing trailing fields keep their null or empty defaults.
	 */
	void parseAndSaveTimeStamp(String line) {
		Date ts = null;
		TimestampType tst = null;
		DateFormatter sdf = new DateFormatter(DATE_TIME_FORMAT);
		sdf.setLenient(false);

		String moduleName = null;
		String instanceName = null;
		String mesgText = "";

		strTknzr.reset(line, "|");

		// A bad time field prints a trace and leaves ts null, but parsing goes on and the record
		// is still saved.
		if (strTknzr.hasMoreElements()) {
			try {
				String temp = strTknzr.nextToken();
				ts = sdf.parse(temp);
				if (ts == null) {
					System.err.println(PARSE_ERROR_STR + QUOTE + line + QUOTE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (strTknzr.hasMoreElements()) {
			moduleName = strTknzr.nextToken();
		}

		if (strTknzr.hasMoreElements()) {
			instanceName = strTknzr.nextToken();
		}

		// The thread id token is consumed only so the next token is the message text.
		if (strTknzr.hasMoreElements()) {
			// thread id
			strTknzr.nextToken();
		}

		if (strTknzr.hasMoreElements()) {
			mesgText = strTknzr.nextToken();
			if (mesgText != null) {
				mesgText = mesgText.trim();
			}
		}

		// Lines whose message text maps to no type are dropped here.
		tst = TimestampType.getConstantByLogText(mesgText);

		if (tst != null) {
			String idString = getTimingsId(moduleName, instanceName);
			RIBTimestamp rt = new RIBTimestamp(tst, ts, moduleName, instanceName);

			// Family and type come from the two tokens that follow the message text.
			if (tst == TimestampType.MESSAGE_FAMILY_TYPE) {
				messageFamily = strTknzr.nextToken();
				messageType = strTknzr.nextToken();
				rt.setFamily(messageFamily);
				rt.setMsgType(messageType);
			}
			SaveTimeStamp(moduleName, instanceName, idString, rt);
		}
	}

	/**
	 * Missing parts become Unknown, so module modA with no instance gives modA.Unknown.
	 */
	private String getTimingsId(String moduleName, String instanceName) {

		if (moduleName == null) {
			moduleName = UNKNOWN;
		}
		if (instanceName == null) {
			instanceName = UNKNOWN;
		}
		return (moduleName + PERIOD_SEPARATOR + instanceName);
	}

	/**
	 * Replaces any existing group for the id and does not seed family or type.
	 */
	private Hashtable<Object, Object> createThreadTimings(String idString) {
		Hashtable<Object, Object> threadTimings = new Hashtable<Object, Object>();
		processTimings.put(idString, threadTimings);
		return threadTimings;
	}

	/**
	 * A group created here starts with Unknown family and type.
	 */
	private Hashtable<Object, Object> findThreadTimings(String idString) {
		Hashtable<Object, Object> threadTimings = processTimings.get(idString);
		if (threadTimings == null) {
			threadTimings = createThreadTimings(idString);
			threadTimings.put(MESSAGE_FAMILY, UNKNOWN);
			threadTimings.put(MESSAGE_TYPE, UNKNOWN);
		}
		return threadTimings;
	}

	private void removeThreadTimings(String idString) {
		processTimings.remove(idString);
	}

	void processFile(String fileName) {
		long lineNumber = 0;

		try {
			File inputFile = null;

			// set the input source
			lr = null;
			// A single "-" reads standard input; the finally block leaves that stream open.
			if (fileName.equals(SYSTEM_IN_ARG)) {
				lr = new LineNumberReader(new InputStreamReader(System.in));
			} else {
				inputFile = new File(fileName);
				lr = new LineNumberReader(new FileReader(inputFile));
			}

			String thisLine;

			while ((thisLine = lr.readLine()) != null) {
				// Counted before parsing, so an IOException reports the number of the last line
				// read.
				lineNumber++;
				parseAndSaveTimeStamp(thisLine);
			}

		} catch (IOException e) {
			System.err.println(ERROR_ON_LINE_NUMBER + lineNumber);
			e.printStackTrace();
		} finally {
			if (lr != null && !fileName.equals(SYSTEM_IN_ARG)) {
				try {
					lr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends the timestamp to its group; an end-collab timestamp closes the group and triggers
	 * processing.
	 */
	void SaveTimeStamp(String moduleName, String instanceName, String idString, RIBTimestamp rt) {
		Hashtable<Object, Object> threadTimings = findThreadTimings(idString);
		ArrayList<RIBTimestamp> al = (ArrayList<RIBTimestamp>) threadTimings.get(RIB_TIMESTAMP_ARRAY);
		if (al == null) {
			al = new ArrayList();
			threadTimings.put(RIB_TIMESTAMP_ARRAY, al);
		}
		al.add(rt);

		if (rt.getType().isEndCollab()) {
			// create temp bucket set for given idString
			threadTimings.put(TEMP_BUCKET_SET_NAME, new BucketSet(TEMP_BUCKET_SET_NAME, THRESHOLD, 24 * 60 * 60));

			// Restores the family and type recorded in this group by an earlier family/type line.
			messageFamily = (String) threadTimings.get(MESSAGE_FAMILY);
			messageType = (String) threadTimings.get(MESSAGE_TYPE);

			processTimeStamps(threadTimings, al, idString, MessageIntervals.getTimingsGroup(rt.getType()));

			// The group is rebuilt holding only this end-collab timestamp, so the next message's
			// intervals can measure from it.
			removeThreadTimings(idString);
			threadTimings = createThreadTimings(idString);
			threadTimings.put(TimestampType.ENDCOLLABGEN, rt);
			messageType = UNKNOWN;
		}
	}

	/**
	 * Splits the timestamps into runs; a run ends at a process-now or end-collab timestamp that
	 * has intervals, or at the array end, and its intervals are computed before the next run
	 * starts.
	 */
	void processTimeStamps(Hashtable<Object, Object> threadTimings, ArrayList<RIBTimestamp> RIBTimings, String idString,
			MessageIntervals msgInts) {
		try {
			if (RIBTimings.size() <= 0) {
				return;
			}

			RIBTimestamp[] RIBArray = RIBTimings.toArray(new RIBTimestamp[0]);

			HashMap<TimestampType, RIBTimestamp> messageTimings = new HashMap<TimestampType, RIBTimestamp>();

			// add end collab gen from the previous message
			{
				// Brings in the previous message's end-collab so intervals that start there can be
				// computed.
				RIBTimestamp endrt = (RIBTimestamp) threadTimings.get(TimestampType.ENDCOLLABGEN);
				if (endrt != null) {
					messageTimings.put(TimestampType.ENDCOLLABGEN, endrt);
				}
			}

			messageFamily = UNKNOWN;
			messageType = UNKNOWN;

			int low = 0;
			int high = 0;

			String moduleName = UNKNOWN;
			String status = "UNKNOWN ";
			// Fixed to the first timestamp, so every bucket update for this message uses the same
			// time slot.
			Date ts = RIBArray[low].getDateTime();

			moduleName = RIBArray[low].getModuleName();

			while (low < RIBArray.length) {
				final Map<TimingsIntervals, ProcessTimingsLog> tiMap = new HashMap<TimingsIntervals, ProcessTimingsLog>();

				for (int j = low; j < RIBArray.length; j++) {
					RIBTimestamp rt = RIBArray[j];
					high = j;

					TimestampType tt = rt.getType();
					// add to message timings map

					if (tt.equals(TimestampType.MESSAGE_FAMILY_TYPE)) {
						messageFamily = rt.getFamily();
						messageType = rt.getMsgType();
						updateTempBucketSetMsgType(threadTimings, messageFamily, messageType); // update
																								// TemptBucketSet
																								// with
																								// messageFamily/messageType
						threadTimings.put(MESSAGE_FAMILY, messageFamily);
						threadTimings.put(MESSAGE_TYPE, messageType);
					} else {
						messageTimings.put(tt, rt);
						String tempStatus = msgInts.getStatus(tt);

						// Once a status is known, timings parked in the temp set are moved into
						// the real bucket set under that status.
						if (tempStatus != "UNKNOWN ") {
							status = tempStatus;
							BucketSet destBS = getBucketSet(idString, ts);
							updateTempBucketSetStatus(threadTimings, status, destBS); // update
																						// StatsBucket
																						// with
																						// status
						}

						// tiMap serves as a set, so an interval named by several timestamps in a
						// run is computed once.
						List<TimingsIntervals> tiList2 = TimingsIntervals.getIntervals(rt, msgInts);
						if (tiList2 != null) {
							final Iterator<TimingsIntervals> tiIter2 = tiList2.iterator();
							while (tiIter2.hasNext()) {
								tiMap.put(tiIter2.next(), this);
							}

							if (tt.isProcessNow() || tt.isEndCollab()) {
								break;
							}
						}
					}
				}

				for (final Iterator<TimingsIntervals> tiIter = tiMap.keySet().iterator(); tiIter.hasNext();) {
					final Object obj = tiIter.next();
					final TimingsIntervals ti = (TimingsIntervals) obj;
					final boolean typeSpecific = ti.isTypeSpecific();
					// Uses every timing collected so far, including those from earlier runs.
					double intervalValue = ti.getIntervalValue(messageTimings);

					// messageTypeSpec is created for all messageFamilyies. If
					// the message type does
					// is NOT type specific, then the StatsBucket name will be
					// "messageFamily.*"
					String messageTypeSpec = messageFamily + PERIOD_SEPARATOR + messageType;
					// For family Order and type Create, a type-specific interval goes under
					// Order.Create, otherwise under Order.*.
					if (!typeSpecific) {
						messageTypeSpec = messageFamily + WILDCARD;
					}

					// Negative interval values are skipped on both paths.
					if (status.equals("UNKNOWN ")) {
						if (intervalValue >= 0) {
							putInTempBucketSet(threadTimings, intervalValue, ti.getTimingsType(), moduleName,
									messageTypeSpec);
						}
					} else {
						BucketSet bs = getBucketSet(idString, ts);
						if (intervalValue >= 0) {
							bs.getStatsBucket(moduleName, messageTypeSpec, ti.getTimingsType(), status).update(intervalValue);
						}
					}
				}

				// synch remaining vars
				low = high + 1;
			}

		} catch (Exception e) {
			System.err.println(ERROR_EXCLAIM + e.getClass().getName() + COLON + e.getMessage());
			e.printStackTrace();
		}
	}

	// Routine to move the temp bucket set timings into destBS under the given status
	void updateTempBucketSetStatus(Hashtable<Object, Object> threadTimings, String status, BucketSet destBS) {
		BucketSet tempbs = (BucketSet) threadTimings.get(TEMP_BUCKET_SET_NAME);
		TimingsBucket tb = null;
		StatsBucket sb = null;

		if (tempbs != null) {
			Enumeration localEnum = tempbs.getAllTimingsBuckets();
			while (localEnum.hasMoreElements()) {
				tb = (TimingsBucket) localEnum.nextElement();
				// The timings bucket's instance name holds the message spec, which becomes the
				// destination's second key.
				sb = destBS.getStatsBucket(tb.getModuleName(), tb.getInstanceName(), tb.getTimingsType(), status);
				sb.update(tb);
			}

			// The replacement set uses 1 rather than THRESHOLD as its second argument.
			threadTimings.put(TEMP_BUCKET_SET_NAME, new BucketSet(TEMP_BUCKET_SET_NAME, 1, 24 * 60 * 60));
		}
	} // end routine

	// once tempBucketSet is created, it is filled with latest timestamps from RIB
	void putInTempBucketSet(Hashtable<Object, Object> threadTimings, double intervalValue, TimingsType tt,
			String moduleName, String messageTypeSpec) {
		BucketSet tempbs = (BucketSet) threadTimings.get(TEMP_BUCKET_SET_NAME);
		if (tempbs != null) {
			// this tempBucketSet is not filled when intervalValue < 0
			if (intervalValue >= 0) {
				tempbs.getStatsBucket(moduleName, messageTypeSpec, tt, "Unknown").update(intervalValue);
			}
		}
	}

	/**
	 * Renames parked buckets once family and type are known: with Order and Create,
	 * Unknown.Unknown or .* becomes Order.Create and Unknown.* becomes Order.*.
	 */
	void updateTempBucketSetMsgType(Hashtable<Object, Object> threadTimings, String messageFamily, String messageType) {
		BucketSet tempbs = (BucketSet) threadTimings.get(TEMP_BUCKET_SET_NAME);
		TimingsBucket tb = null;
		String messageSpec = messageFamily + PERIOD_SEPARATOR + messageType;

		if (tempbs != null) {
			Enumeration localEnum = tempbs.getAllTimingsBuckets();
			while (localEnum.hasMoreElements()) {
				tb = (TimingsBucket) localEnum.nextElement();
				String messageTypeSpec = tb.getInstanceName();

				if (messageTypeSpec.equals(WILDCARD) || messageTypeSpec.equals("Unknown.Unknown")) {
					tb.setInstanceName(messageSpec);
				} else if (messageTypeSpec.equals("Unknown.*")) {
					tb.setInstanceName(messageFamily + WILDCARD);
				}
			}
		}
	}

	/**
	 * Counts open groups, one per module.instance key.
	 */
	int getCount() {
		return processTimings.size();
	}

	/**
	 * Returns the live view of the map's values, so later processing changes what callers see.
	 */
	Collection<Hashtable<Object, Object>> getAllTimestamps() {
		return processTimings.values();
	}

	Set<String> getAllKeys() {
		return processTimings.keySet();
	}
}
