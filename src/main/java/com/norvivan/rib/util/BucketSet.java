package com.norvivan.rib.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A BucketSet represents a series of Time Buckets that together
 * cover the details of a single time interval.
 */
public class BucketSet {

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/BucketSet.java,v 1.6 2010/04/30 21:02:52 jdoe Exp $";

    /**
     *  Constants
     */
   protected final Logger LOG = LoggerFactory.getLogger(getClass());


    /**
     * ------------------------------------------------------------
     * Attributes
     * ------------------------------------------------------------
     */
    private Hashtable<String, TimingsBucket> bucketLookup;
    private int intervalLength;
    private int intervalNumber;
    private String name;
    private double threshold;


    /**
     * ------------------------------------------------------------
     * Getters
     * ------------------------------------------------------------
     */
    int getIntervalLength() {
        return intervalLength;
    }

    int getIntervalNumber() {
        return intervalNumber;
    }
    Hashtable<String, TimingsBucket> getBucketLookup() {
        return bucketLookup;
    }
    String getName() {
        return name;
    }
    double getThreshold() {
        return threshold;
    }


    /**
     * ------------------------------------------------------------
     * Public methods
     * ------------------------------------------------------------
     */

    /**
     * equals
     * ----------------------------------------------------------
     */
    @Override
    public boolean equals(Object other) {
        boolean retValue = false;

        if (other instanceof BucketSet) {
            BucketSet bs = (BucketSet)other;
            // Compares the contents of both maps, both interval fields, the name and the exact
            // threshold. This set's name must be non-null, or the call throws
            // NullPointerException.
            retValue = (bucketLookup.equals(bs.getBucketLookup()))  &&
                       (intervalLength == bs.getIntervalLength())   &&
                       (intervalNumber == bs.getIntervalNumber())   &&
                       (name.equals(bs.getName()))                  &&
                       (threshold == bs.getThreshold());
        }

        return retValue;
    }

    /**
     * hashCode
     * ----------------------------------------------------------
     * Since equals() method is overridden, we must override hashCode()
     * as well.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(LOG);
        hash = 17 * hash + Objects.hashCode(bucketLookup);
        hash = 17 * hash + intervalLength;
        hash = 17 * hash + intervalNumber;
        hash = 17 * hash + Objects.hashCode(name);
        // Folds the 64 bits of the double into 32 by xor-ing the high half into the low half, as
        // Double.hashCode does. A threshold of 0.0 contributes 0.
        hash = 17 * hash + (int) (Double.doubleToLongBits(threshold) ^ (Double.doubleToLongBits(threshold) >>> 32));
        return hash;
    }


    /**
     * ------------------------------------------------------------
     * Constructors
     * ------------------------------------------------------------
     */
    void init(String name, double threshold, int intervalLength, int intervalNumber) {
        // Sets only the scalar fields. Each constructor creates bucketLookup itself before calling
        // this.
        this.name = name;
        this.threshold = threshold;
        this.intervalLength = intervalLength;
        this.intervalNumber = intervalNumber;
    } // end init()

    BucketSet(String name, double threshold, int intervalLength, int intervalNumber) {
        LOG.debug(VERSION_STR);
        bucketLookup = new Hashtable<>();
        init(name, threshold, intervalLength, intervalNumber);
    } // end BucketSet()

    BucketSet(String name, double threshold, int intervalLength, Date dateAndTime) {
        LOG.debug(VERSION_STR);
        bucketLookup = new Hashtable<>();
        // The interval number is derived from the time of day of dateAndTime.
        init(name, threshold, intervalLength, getBucketSetIndex(dateAndTime,intervalLength));
    } // end BucketSet()

    BucketSet(String name, int threshold, int intervalLength) {
        LOG.debug(VERSION_STR);
        bucketLookup = new Hashtable<>();
        // The set is placed in the interval holding the current time of day. The int threshold
        // widens to double.
        init(name, threshold, intervalLength, getBucketSetIndex(new Date(), intervalLength));
    } // end BucketSet()

    /**
     * ------------------------------------------------------------
     * Static methods
     * ------------------------------------------------------------
     */
    static BucketSet[] createBucketSetArray(String name, int threshold, int intLength) {
        // Rounds the interval count up so a final partial interval is still covered. 3600 gives 24
        // sets. 7000 gives 12 with 2,400 seconds left over, so 13 sets. An intLength of zero
        // throws ArithmeticException.
        int numberOfIntervalsInADay = 24*60*60 / intLength;
        if ( (24*60*60) % intLength != 0 )
            numberOfIntervalsInADay++;

        BucketSet[] returnBA = new BucketSet[numberOfIntervalsInADay];

        for (int i = 0; i < numberOfIntervalsInADay; i++) {
            // The int threshold widens to double, so this binds to the constructor taking an
            // explicit interval number. Set i covers seconds from i*intLength up to the next
            // boundary.
            returnBA[i] = new BucketSet(name, threshold, intLength, i);
        } // end for()

        return returnBA;
    } // end createBucketSetArray()

    /**
     * getBucketSetIndex
     * ----------------------------------------------------------
     * Returns the index of the interval that contains the time of
     * day of dateAndTime, counting intervals of intLength seconds
     * from midnight.
     */
    static int getBucketSetIndex(Date dateAndTime, int intLength) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(dateAndTime);
        // Counts seconds since midnight in the calendar's default time zone. The date and the
        // milliseconds are dropped, so every day maps onto the same indexes.
        long seconds = cal.get(Calendar.HOUR_OF_DAY) * 3600;
        seconds += cal.get(Calendar.MINUTE) * 60;
        seconds += cal.get(Calendar.SECOND);
        // The cast binds to seconds before the division, and integer division rounds down.
        // 13:45:30 is 49,530 seconds, so it gives index 13 for 3600-second intervals and 55 for
        // 900-second ones. The largest value, 86,399 seconds, fits an int.
        return (int)seconds / intLength;
    } // end getBucketSetIndex()

    /**
     * isTimeIncluded
     * ----------------------------------------------------------
     * Returns true if this BucketSet is the 'correct' set to
     * hold the timings bucket for a time being included from
     * this BucketSet.
     */
    boolean isTimeIncluded(Date dateAndTime) {
        // Only the time of day is compared, so the same clock time on any date is included.
        int thisIntNumber = getBucketSetIndex(dateAndTime, intervalLength);
        return (thisIntNumber == intervalNumber);
    } // end isTimeIncluded()

    /**
     * getStatsBucket
     * ----------------------------------------------------------
     * Returns the bucket in this set with the given pieces of
     * information, creating it if it does not exist yet.
     */
    TimingsBucket getStatsBucket(String moduleName, String instanceName,
                                 TimingsType timingsType,
                                 String messageProcessStatus) {
        // The lookup key comes from makeIDString, but a new bucket is stored under its own
        // getIDString. The two must produce the same string, or later calls will add a second
        // bucket instead of finding this one.
        TimingsBucket tb;
        synchronized (bucketLookup) {
        tb = bucketLookup.get(TimingsBucket.makeIDString(moduleName,
                                                                        instanceName,
                                                                        timingsType,
                                                                        messageProcessStatus));

        // Create the buckets if they don't already exist.
        if (tb == null)
        {
            // A new bucket takes this set's threshold.
            tb = new TimingsBucket(moduleName, instanceName, timingsType,
                                   messageProcessStatus, threshold);
            String idString = tb.getIDString();
            bucketLookup.put(idString, tb);
        }
        } // end synchronized block

        return tb;
    } // end getStatsBucket()


    /**
     * rollupAllBuckets
     * ----------------------------------------------------------
     * Returns a single stats bucket which represents the rollup
     * of all the individual stats buckets in this container.
     */
    StatsBucket rollupAllBuckets() {
        StatsBucket retStatsBucket = new StatsBucket();

        // Hashtable synchronizes its own methods on itself, so holding this lock keeps
        // getStatsBucket from adding buckets while the enumeration runs. The enumeration from
        // elements() does not throw on concurrent change.
        synchronized (bucketLookup) {
            // Loop over all the contained buckets and
            // roll them into the new bucket.

            for ( Enumeration<TimingsBucket> localEnum = getAllTimingsBuckets();
                  localEnum.hasMoreElements();  ) {
                // Each TimingsBucket is read as a StatsBucket and merged in. An empty set yields a
                // fresh bucket with nothing added.
                StatsBucket sb = localEnum.nextElement();
                retStatsBucket.update(sb);
            } // end for() -- looping over all contained buckets
        } // end synchronized block

        return retStatsBucket;
    } // end rollupAllBuckets()



    /**
     * getBucketCount
     * ----------------------------------------------------------
     */
    int getBucketCount() {
        return bucketLookup.size();
    } // end getBucketCount()


    /**
     * getAllTimingsBuckets
     * ----------------------------------------------------------
     */
    Enumeration<TimingsBucket> getAllTimingsBuckets() {
        // Returns a live view of the map's values. Callers walking it should hold the bucketLookup
        // lock, as the rollup and filter methods do.
        return bucketLookup.elements();
    } // end getAllTimingsBuckets()

    /**
     * filterByModuleName
     * ----------------------------------------------------------
     * The given name is found in the buckets (TimingsBuckets)
     * using the TimingsBucket.getModuleName() method.
     * If include is true, only buckets being included are
     * 'included' in the result set.
     * If include is false, only the buckets not being included
     * are included in the result set.
     */
    BucketSet filterByModuleName(String moduleName, boolean include) {
        // The result keeps this set's name, threshold and interval. It therefore equals this set
        // only when every bucket passes the filter.
        BucketSet retBucketSet = new BucketSet(name, threshold,
                                               intervalLength, intervalNumber);
        synchronized (bucketLookup) {
            // Loop over all the contained buckets and
            // add them to the new set of buckets if appropriate.
            for ( Enumeration<TimingsBucket> localEnum = getAllTimingsBuckets();
                  localEnum.hasMoreElements();  ) {

                 // String.equals(null) is false, so a null moduleName matches no bucket. With
                 // include true the result is empty; with include false it holds every bucket.
                 TimingsBucket tb = localEnum.nextElement();

                // If include is true, only move the requested buckets.
                // If include is false, move all NON-requested buckets.

                if ( tb.getModuleName().equals(moduleName) && include ) {
                    // The same TimingsBucket objects are placed in the result, not copies, so
                    // later updates through either set show in both.
                    retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }
                else if ( !tb.getModuleName().equals(moduleName) && !include ) {
                    retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }

            } // end for() -- looping over all contained buckets
        } // end synch()

        return retBucketSet;
    } // end filterByModuleName()

    /**
     * filterByInstanceName
     * ----------------------------------------------------------
     * The given name is found in the buckets (TimingsBuckets)
     * using the TimingsBucket.getInstanceName() method.
     * If include is true, only buckets being included are
     * 'included' in the result set.
     * If include is false, only the buckets not being included
     * are included in the result set.
     */
    BucketSet filterByInstanceName(String instanceName, boolean include) {
        BucketSet retBucketSet = new BucketSet(name, threshold,
                                               intervalLength, intervalNumber);
        synchronized (bucketLookup) {
            // Loop over all the contained buckets and
            // add them to the new set of buckets if appropriate.
            for ( Enumeration<TimingsBucket> localEnum = getAllTimingsBuckets();
                  localEnum.hasMoreElements();  ) {

                 // A null instanceName matches no bucket, so include decides between an empty
                 // result and all buckets.
                 TimingsBucket tb = localEnum.nextElement();

                // If include is true, only move the requested buckets.
                // If include is false, move all NON-requested buckets.
                if ( tb.getInstanceName().equals(instanceName) && include ) {
                    retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }
                else if ( !tb.getInstanceName().equals(instanceName) && !include ) {
                    retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }

            } // end for() -- looping over all contained buckets
        } // end synch()

        return retBucketSet;
    } // end filterByInstanceName()

    /**
     * filterByStatus
     * ----------------------------------------------------------
     * The given status is found in the buckets (TimingsBuckets)
     * using the TimingsBucket.getMessageProcessStatus() method.
     * If include is true, only buckets being included are
     * 'included' in the result set.
     * If include is false, only the buckets not being included
     * are included in the result set.
     */
    BucketSet filterByStatus(String messageProcessStatus, boolean include) {
        BucketSet retBucketSet = new BucketSet(name, threshold,
                                               intervalLength, intervalNumber);
        synchronized (bucketLookup) {
            // Loop over all the contained buckets and
            // add them to the new set of buckets if appropriate.
            for ( Enumeration<TimingsBucket> localEnum = getAllTimingsBuckets();
                  localEnum.hasMoreElements();  ) {

                 // Only one of the two puts can run for each bucket, so each bucket lands in the
                 // result at most once.
                 TimingsBucket tb = localEnum.nextElement();

                // If include is true, only move the requested buckets.
                // If include is false, move all NON-requested buckets.
                if ( tb.getMessageProcessStatus().equals(messageProcessStatus)) {
                    if (include) retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }
                else {
                    if (!include)    retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }
            } // end for() -- looping over all contained buckets
        } // end synch()

        return retBucketSet;
    } // end filterByStatus()


    /**
     * filterByTimingsType
     * ----------------------------------------------------------
     * The given TimingsType is found in the buckets (TimingsBuckets)
     * using the TimingsBucket.getTimingsType() method.
     * If include is true, only buckets being included are
     * 'included' in the result set.
     * If include is false, only the buckets not being included
     * are included in the result set.
     */
    BucketSet filterByTimingsType(TimingsType timingsType, boolean include) {
        BucketSet retBucketSet = new BucketSet(name, threshold,
                                               intervalLength, intervalNumber);
        synchronized (bucketLookup) {
            // Loop over all the contained buckets and
            // add them to the new set of buckets if appropriate.
            for ( Enumeration<TimingsBucket> localEnum = getAllTimingsBuckets();
                  localEnum.hasMoreElements();  ) {

                 // Every bucket goes to exactly one side of the test, so the include and exclude
                 // results for the same type together hold all buckets.
                 TimingsBucket tb = localEnum.nextElement();

                // If include is true, only move the requested buckets.
                // If include is false, move all NON-requested buckets.
                if ( tb.getTimingsType().equals(timingsType)) {
                    if (include) retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }
                else {
                    if (!include)    retBucketSet.bucketLookup.put(tb.getIDString(), tb);
                }
            } // end for() -- looping over all contained buckets
        } // end synch()

        return retBucketSet;
    } // end filterByTimingsType()

} // end class BucketSet
