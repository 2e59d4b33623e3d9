package com.norvivan.rib.management.j2ee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines state constants
 */
public abstract class StateManageableConstant 
{
	//------------------------------------------------------------------------------
	// Class Level instance variables 
	//------------------------------------------------------------------------------
	/** The source repository version of this file. */
	private static final String VERSION_STR =
    	"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/j2ee/StateManageableConstant.java,v 1.3 2010/03/29 19:49:59 jdoe Exp $";
	/** The logger to use for this class. */
	protected final Logger LOG = LoggerFactory.getLogger( getClass() );	

	/**
	 * Default Constructor - Just output the version information.
	 */
	public StateManageableConstant()
	{
		LOG.debug(VERSION_STR);
	}
			
	/**
	 * These constants describe a state.
	 * (starting, running, stopping, stopped, failed)
	 */
	public static final int STARTING = 0;
	public static final int RUNNING = 1;
	public static final int STOPPING = 2;
	public static final int STOPPED = 3;
	public static final int FAILED = 4;

	public static final String STARTING_STRING = "starting";
	public static final String RUNNING_STRING = "running";
	public static final String STOPPING_STRING = "stopping";
	public static final String STOPPED_STRING = "stopped";
	public static final String FAILED_STRING = "failed";

	/**
	 * Each value equals its position here and in VALID_STATES_STRING. The int constants, this
	 * array and the string array must keep the same order.
	 */
	public static final int[] VALID_STATES = {STARTING, RUNNING, STOPPING, STOPPED, FAILED};

	public static final String[] VALID_STATES_STRING =
						{STARTING_STRING, 
						 RUNNING_STRING, 
						 STOPPING_STRING, 
						 STOPPED_STRING, 
						 FAILED_STRING};

	/**
	 * Returns the display name for a state code. The code is used directly as the array index, so
	 * any value outside 0 to 4, negatives included, returns null instead of throwing.
	 */
	public static String getStateString(int state)
	{
		try
		{
			return VALID_STATES_STRING[state];
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			// the caller is responsible for handling the null value
			return null;
		}
	}
}
