package com.norvivan.rib.util;

import java.util.HashMap;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a group of statuses by their end date.
 * Allow access to a group of intervals and their end times/dates which represent
 * all of the possible statuses.
 */
public class MessageIntervals {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/MessageIntervals.java,v 1.4 2007/12/16 08:31:10 rdev Exp $";
    /** Class level logger. */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * The trailing space is part of the value, so callers comparing against it must include it.
     */
    public final static String UNKNOWN_STATUS = "UNKNOWN ";
    public static RIBMessageTimings mt = null;
    /**
     * Shared by all instances. Each constructor registers itself under its end timestamps, so a
     * timestamp registered twice maps to the instance constructed last.
     */
    static Hashtable<TimestampType, MessageIntervals> timingsLookup = new Hashtable<TimestampType, MessageIntervals>();

    private TimingsIntervals[] intervalList;
    private HashMap<TimestampType,String> statusLookup;


    /**
     * Returns the set of status intervals and their end dates that this timestamp is a member of.
     * @param tt the timestamp type instance
     * @return MessagesIntervals includes the TimingsIntervals and their status properties
     */
    public static MessageIntervals getTimingsGroup(TimestampType tt) {
        // Creates the timings holder lazily. Returns null until it reports loaded, and also null
        // for a timestamp type no instance registered.
        if (mt == null) {
            mt = new RIBMessageTimings();
        }
        mt.isLoaded();
        if (mt.isLoaded()) {
            return timingsLookup.get(tt);
        } else {
            return null;
        }


    }

    /**
     * Groups the set of statuses/dates for use by other classes that record the event at a certain time.
     *
     * @param endTimestampList - An array of TimestampType enumerable objects to be registered with timingsLookup and lookup back to the intervals instance
     * @param intervalList - An array of TimingsIntervals enumerable objects, each represents a status
     */
    public MessageIntervals(TimestampType[] endTimestampList, TimingsIntervals[] intervalList) {
        LOG.debug(VERSION_STR);
        statusLookup = new HashMap<TimestampType,String>();
        this.intervalList = intervalList;

        // map each of the end timestamps for this grouping of intervals to this instance
        // does no work initially, just registers what we're doing
        for (int i = 0; i < endTimestampList.length; i++) {
            // Only registers this instance; statuses are recorded later through setKnownStatus.
            timingsLookup.put(endTimestampList[i], this);
        }
    }

    /**
     * Checks if this status is included in this interval grouping
     *
     * @param ti - the status instance to check
     * @return - true if TimingsIntervals is included in this instance
     */
    public boolean contains(TimingsIntervals ti) {
        for (int i = 0; i < intervalList.length; i++) {
            // Compares by identity, so an equal but distinct object does not match.
            if (intervalList[i] == ti) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the announced status so far for this instance. If not status has been set, returns a default "UNKNOWN " status.
     * @param tt - the timestamp type instance
     * @return String - the stored status as a string
     */
    public String getStatus(TimestampType tt) {
        // A status never set, or stored as null, reads back as UNKNOWN_STATUS.
        String status = statusLookup.get(tt);
        if (status == null) {
            status = UNKNOWN_STATUS;
        }
        return status;
    }

    /**
     * Records the known status for the given timestamp type.
     * @param status the status to store
     * @param tt the timestamp type instance
     */
    public void setKnownStatus(String status, TimestampType tt) {
        // Replaces any earlier status for the same timestamp type.
        statusLookup.put(tt,status);

    }

    public static void main(String[] args) {
    } // main
}
