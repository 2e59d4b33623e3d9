/*
 * Defines how a message filter is built from a thread value, a retry location and a group key, and
 * names the message properties that those filters test.
 */
package com.norvivan.rib.collab;

public interface MessageSelector {
	
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/MessageSelector.java,v 1.2 2004/04/21 14:54:26 devuser1 Exp $";

	public java.lang.String getMessageSelector();

	public void setMessageSelector(int threadValue, String retryLocation, String groupKey);

	public void setMessageSelector(String retryLocation, String groupKey);
	
	/**
	 * These property names appear in the selector text that implementations build, so messages
	 * must carry properties with exactly these names.
	 */
	public static final String MSG_PROP_NAME_THREADVALUE = "threadValue";
	public static final String MSG_PROP_NAME_RETRYLOCATION = "retryLocation";
	public static final String MSG_PROP_NAME_GROUPKEY = "groupKey";
	public static final String MSG_PROP_NAME_SUBSCRIBER_REPUBLISHED = "subscriberRepublished";


}
