/*
 * Defines a fixed set of named timing constants that tag the stages of publish, subscribe, XML
 * binding, simulator and benchmark processing, each carrying a mutable time interval. The
 * constants are built in declaration order, and each one takes the next value of a static counter
 * as its id. Equality and hashing depend only on that id. Once every constant exists, the static
 * block at the end registers each one with the shared lookup map in TypesafeEnumWithLookup, under
 * its field name. That registration also gives each constant the name that getName and toString
 * return.
 */
package com.norvivan.rib.util;

/** 
 * Typesafe Enum used to support use of strings for the TimingsTypes.
 */
public class TimingsType extends TypesafeEnumWithLookup 
{

    /*
     * Instantiate a version string for this java
     */
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TimingsType.java,v 1.8 2008/02/29 10:01:53 jdoe Exp $";

    /**
     * Static field initializers run in textual order, so this counter is set before any constant
     * below uses it. The first constant gets id 0, the second gets 1, and so on.
     */
    private static int timingsTypeid = 0;    

    /**
     * Identity of the constant, used by equals, hashCode and getId. It is only assigned in the
     * constructor.
     */
    private int id;
    /*
     * Data members
     */
    private long timeInterval;


    /**
     * private constructor
     * only used to define the known Timings Types below
     */
    private TimingsType(int id) 
    {
        // Only the id is set here; the name stays null until the static block registers this
        // constant.
        this.id = id;
        LOG.debug(VERSION_STR);
    }
    
    /**
     * Two TimingsType objects are equal when their ids match, whatever their time intervals hold.
     */
    public boolean equals(Object tt)
    {
        boolean retValue = false;
        // instanceof is false for null and for other types, so those inputs return false without a
        // cast.
        if (tt instanceof TimingsType) {
            retValue = (((TimingsType)tt).id == this.id);
        }        
        return retValue;
    }    
    
    /**
     * For id 2 the result is 97 * 7 + 2 = 681.
     */
    public int hashCode() {
        int hash = 7;
        // Only the id, as in equals, so setTimeInterval leaves the hash unchanged.
        hash = 97 * hash + this.id;
        return hash;
    }
    
    
    /**
     * Each constant is a single shared instance, so every caller holding it sees the last interval
     * set by anyone.
     */
    long getTimeInterval() 
    {
        return timeInterval;
    }

    /**
     * Overwrites the shared interval and returns the same value it was given, so a call can be
     * used inline as an expression.
     */
    long setTimeInterval(long ti) 
    {
        timeInterval = ti;
        return ti;
    }

    /**
     * The value comes from the declaration-order counter, so it changes if constants are inserted
     * or reordered above a given one.
     */
    int getId() 
    {
        return id;
    }

    /*
     * known Timings Types
     * A Timings Type is used to tag time to different zones of processing,
     * each constant getting the next sequential id.
     */

    public static final TimingsType PUB_BETWEEN_MSGS = new TimingsType(timingsTypeid++);
    /**
     * Each later constant's id is one more than the one before it; for example, this one gets 1.
     */
    public static final TimingsType PUB_B4_GETNXT_CALL = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_TIME_IN_GETNXT_CALL = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_AFTER_GETNXT = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_TIME_IN_EJB_PUBLISH_CALL = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_AFTERMSGPUB_B4ENDOFPUB = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_TOTAL_PUBLISH_TIME = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_IN_HOSP = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_IN_HOSP_INSERT = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_BETWEEN_MSGS = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_B4_TAFRPUB = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_MARSHALL_TAFRPUB = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_UNMARSHALL_TAFRPUB = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_IN_TAFRPUB = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_AFTER_TAFRPUB = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_TOTAL_MSGPROCESS_TIME = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_TIME_IN_EJB_CALL = new TimingsType(timingsTypeid++);
    public static final TimingsType TAFR_TIME_IN_REAL_JMS_PUBLISH_EJB = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_BETWEEN_MSGS = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_B4_HOSP = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_IN_HOSP = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_B4_CONSUME = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_TIME_IN_CONSUME_CALL = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_AFTER_CONSUME = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_IN_MSG_PUB = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_AFTER_MSG_PUB = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_TOTAL_SUBSCRIBE_TIME = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_TIME_IN_EJB_SUBSCRIBE_CALL = new TimingsType(timingsTypeid++);
    public static final TimingsType SUB_TIME_IN_INJECT_CALL = new TimingsType(timingsTypeid++);
    /**
     * Ids keep counting across the group headings; the XML binding group continues from the id
     * after this one.
     */
    public static final TimingsType POST_PROCESS = new TimingsType(timingsTypeid++);
    
    /* XML Binding Stats */
    public static final TimingsType XML_BIND_SUB_BETWEEN_MSG = new TimingsType(timingsTypeid++);
    /**
     * The second XML binding constant's id is one more than XML_BIND_SUB_BETWEEN_MSG, the
     * declaration just above it.
     */
    public static final TimingsType XML_BIND_SUB_BEG_MDB = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_SUB_IN_GET_CMD = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_SUB_IN_MDB_EXE = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_SUB_IN_APP_EXE = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_SUB_AFT_APP_EXE = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_SUB_IN_RIB_CONS = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_SUB_END_MDB = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_SUB_TOT_MDB = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_BETWEEN_MSG = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_TOT_APP = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_IN_PUB = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_BEG_APP = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_IN_GET_CMD = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_B4_PUB = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_B4_CMD_EXE = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_IN_CMD_EXE = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_B4_EJB = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_XML_BIND_IN_XAPUBLISH_EJB_CALL = new TimingsType(timingsTypeid++);
    public static final TimingsType PUB_XML_BIND_AFT_EJB = new TimingsType(timingsTypeid++);
    public static final TimingsType XML_BIND_PUB_END_APP = new TimingsType(timingsTypeid++);
    


    /* Message Simulator Types */
    public static final TimingsType SIM_SUB_BETWEEN_ONMESSAGE = new TimingsType(timingsTypeid++);
    public static final TimingsType SIM_SUB_ON_MESSAGE = new TimingsType(timingsTypeid++);
    public static final TimingsType SIM_XA_SETUP = new TimingsType(timingsTypeid++);
    public static final TimingsType SIM_PROCESS_MESG = new TimingsType(timingsTypeid++);
    public static final TimingsType ERROR_HOSP_DO_MESSAGE = new TimingsType(timingsTypeid++);
    public static final TimingsType SIM_UNMARSHALL_RIBMESSAGES = new TimingsType(timingsTypeid++);
    public static final TimingsType SIM_UNMARSHALL_PAYLOAD = new TimingsType(timingsTypeid++);
    public static final TimingsType SIM_COMMIT = new TimingsType(timingsTypeid++);
    public static final TimingsType SIM_ROLLBACK = new TimingsType(timingsTypeid++);

    /* Performance Timings Types */
    public static final TimingsType BENCHMARK_BETWEEN_MSG = new TimingsType(timingsTypeid++);
    public static final TimingsType BENCHMARK_TOT_IN_RIB_MDB = new TimingsType(timingsTypeid++);
    public static final TimingsType BENCHMARK_IN_INSERT_XML = new TimingsType(timingsTypeid++);
    public static final TimingsType BENCHMARK_IN_PUB_MSGS = new TimingsType(timingsTypeid++);


    /**
     * Declared last, so it holds the highest id. Appending new constants after it leaves existing
     * ids unchanged; inserting one earlier shifts every id that follows.
     */
    public static final TimingsType PUB_TIME_IN_REAL_JMS_PUBLISH_EJB = new TimingsType(timingsTypeid++);
    

	/* Register all the public static final TimingsType constants by name */
	static
	{
		// This must stay after every constant declaration. The registration reads each field's
		// value, and a field that has not been assigned yet is still null, so the setName call on
		// it would throw a NullPointerException. Only public static final fields whose type is
		// assignable to TypesafeEnumWithLookup are registered, so private fields such as the
		// counter are skipped.
		addValidPublicStaticFinalFieldsToMap(TimingsType.class);
	}


}
