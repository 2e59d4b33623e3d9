package com.norvivan.rib.util;

import com.norvivan.rib.util.formatters.DateFormatter;

import java.io.PrintStream;
import java.sql.Time;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for processing timings log files.
 *
 * Given a filename, the lines of the file are processed by a
 * {@link ProcessTimingsLog} into buckets for particular time frames.
 * The rolled-up {@link StatsBucket} of each interval can be printed
 * with {@link #printTimingsLog(PrintStream, TimingsType, BucketSet[])}.
 */
public class BucketTimingsMain
{

    /**
     * ------------------------------------------------------------
     * Constants
     * ------------------------------------------------------------
     */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/BucketTimingsMain.java,v 1.6 2007/12/16 08:31:10 rroe Exp $";
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * ------------------------------------------------------------
     * Constructors
     * ------------------------------------------------------------
     */
    public BucketTimingsMain()
    {
        LOG.debug(VERSION_STR);
    } // end BucketTimingsMain()


    /**
     * ------------------------------------------------------------
     * Static methods
     * ------------------------------------------------------------
     */
     private static final DateFormatter timeFormat = new DateFormatter("HH:mm:ss", false);

    /**
     * main()
     * ------------------------------------------------------------
     *
     * Expects a filename and a status, optionally followed by an interval
     * in seconds and a time or "all".  Validates the arguments and
     * processes the given file.
     */
    public static void main(String[] args)
        throws Exception
    {
        // Without a file name and a status, the usage text is printed and the program exits with
        // status 1.
        if (args.length < 2)
        {

            System.err.println("USAGE: java BucketTimingsMain fileName " +
                "status [interval] [time|all] ");
            System.err.println("    status is either SUCCESS, FAILURE, or " +
                "ALL (case insensitive)");


            System.err.println("    interval is seconds for each report");
            System.err.println("    time is in the form HH:MI:SS and only the " +
                "interval containing the time is reported");
            System.exit(1);
        } // end if()

        // The default report interval is one hour.
        int interval = 3600;

        if (args.length > 2 )
        {
            try
            {
                // A non-integer interval prints an error and ends the program with exit status 1.
                interval = Integer.parseInt(args[2]);
            } // end
            catch (Exception e)
            {
                System.err.println("Invalid interval -- must be an integer");
                e.printStackTrace();
                System.exit(1);
            } // end catch()
        } // end if()

        Date arg3Date = null;
        // Upper-casing with Locale.ENGLISH matches "all" in any case, whatever the default locale.
        // arg3Date stays null when the fourth argument is absent or ALL.
        if (args.length > 3 && !args[3].toUpperCase(Locale.ENGLISH).equals("ALL"))
        {
            try
            {
                arg3Date = timeFormat.parse(args[3]);
            } // end
            catch (Exception e)
            {
                System.err.println("Invalid Date -- must be in the form HH:mm:ss");
                e.printStackTrace();
                System.exit(1);
            } // end catch()
        } // end if()

        ProcessTimingsLog ptl = new ProcessTimingsLog(interval);
        ptl.processFile(args[0]);
        BucketSet[] bsArray = null;
        java.util.Map<Integer, TimingsType> types = new java.util.TreeMap<>();
        for (TypesafeEnumWithLookup e : TypesafeEnumWithLookup.getTypesafeEnumConstantValuesFromMap())
            if (e instanceof TimingsType) types.put(((TimingsType) e).getId(), (TimingsType) e);
        String status = args[1].toUpperCase(Locale.ENGLISH);
        for (String id : ptl.getBucketSetArrayKeys())
        {
            bsArray = ptl.getBucketSetArray(id);
            if (arg3Date != null)
                bsArray = new BucketSet[] { bsArray[BucketSet.getBucketSetIndex(arg3Date, interval)] };
            for (int i = 0; !status.equals("ALL") && i < bsArray.length; i++)
                bsArray[i] = bsArray[i].filterByStatus(status, true);
            for (TimingsType tt : types.values())
                printTimingsLog(System.out, tt, bsArray);
        }

    }   // end main() function

    /**
     * Prints the rolled-up statistics of the given timings type for
     * every interval that has at least one entry.
     */
    public static void printTimingsLog(PrintStream out, TimingsType tt, BucketSet[] bsArray) {
         for (int i=0; i < bsArray.length; i++) {
            BucketSet bs = bsArray[i];
           // Display the bucket set.
           int tzOffset = TimeZone.getDefault().getOffset(0L);
           // Subtracting the zone offset of 1 January 1970 turns seconds since local midnight into an epoch
           // instant. Interval 13 of 3600 seconds starts at 46,800,000 ms less the offset. The
           // products stay below 100,000,000 and fit an int.
           Time start = new Time((bs.getIntervalNumber()*
                  bs.getIntervalLength()*1000) - tzOffset);
           // The end is one second before the next interval starts, so interval 13 ends at
           // 50,399,000 ms less the offset.
           Time end = new Time((bs.getIntervalNumber()+1)*
                  bs.getIntervalLength()*1000 - tzOffset - 1000);
           // Filtering before the rollup keeps only the requested timings type. bs is reassigned
           // locally, so the array is unchanged.
           bs = bs.filterByTimingsType(tt, true);
           StatsBucket sb = bs.rollupAllBuckets();
           // Intervals with no entries of this type print nothing.
           if ( sb.getCount() > 0   ) {
                 out.println("Time: start: " + timeFormat.format(start) +
                                           ", end: " + timeFormat.format(end));
                 out.println("Timing Type: " + tt.toString());

                 sb.printBucketInfo(out);
           }
         } // end for()

     }

} // end class BucketTimingsMain
