/*
 * Holds shared name constants: property keys, status and message column names, and RIB object type
 * names. The constructor only logs the version header.
 */
package com.norvivan.rib.collab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleObjectPublisherHelper 
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectPublisherHelper.java,v 1.15 2007/04/16 04:47:23 devuser3 Exp $";

    public OracleObjectPublisherHelper() 
    {
    	LOG.debug(VERSION_STR);
    }

	/**
	 * As a static field it is set when the class loads, so it is ready before the constructor logs
	 * through it.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(OracleObjectPublisherHelper.class); 
	public static final String NUM_THREADS 					= "NumThreads";
	public static final String THREAD_VAL 					= "ThreadVal";
	public static final String FACILITY_TYPE 				= "FacilityType";
	public static final String DC_DESC_ID 					= "DCDestID";
 	public static final String ERROR_MSG 						= "ERROR_MESSAGE";
 	public static final String STATUS_CODE 					= "STATUS_CODE";

 	public static final String MESSAGE_TYPE 				= "MESSAGE_TYPE";

 	public static final String RIB_OBJECT						= "RIB_OBJECT";
 	public static final String RIB_BUSOBJID_TBL				= "RIB_BUSOBJID_TBL";
 	public static final String RIB_ROUTINGINFO_TBL			= "RIB_ROUTINGINFO_TBL";
}
