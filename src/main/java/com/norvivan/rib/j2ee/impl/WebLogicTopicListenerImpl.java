/*
 * Controls an MDB's listener on WebLogic by creating a WeblogicMDBController for the application
 * and MDB name on each call and asking it to start, stop or report its state. All four injected
 * values must be set first, and controller failures are logged and rethrown as RuntimeException.
 */
package com.norvivan.rib.j2ee.impl;

import com.norvivan.rib.j2ee.TopicListener;

import javax.naming.Context;

import oracle.retail.wls.mdb.controller.WeblogicMDBController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebLogicTopicListenerImpl implements TopicListener {

    public final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/impl/WebLogicTopicListenerImpl.java,v 1.5 2010/11/08 21:52:09 devuser1 Exp $";

    private static final Logger LOG = LoggerFactory.getLogger(WebLogicTopicListenerImpl.class);

	private String topicName;
	private Context context;
	private String mdbName; 
	private String ribAppName;

    static {
        // Runs once, when the class is loaded, not once per instance.
        LOG.debug(VERSION_STR);        
    }
	
	private void validateInput() {
		String message = "";
		if (this.ribAppName == null) {
			message += " RibAppName cannot be null.";
		}
		if (this.context == null) {
			message += " JndiContext cannot be null.";
		}
		if (this.mdbName == null) {
			message += " MDB name cannot be null.";
		}
		if (this.topicName == null) {
			message += " JMS topic name cannot be null.";
		}
		if (message.length() > 0) {
			throw new RuntimeException(message);
		}
	}

	@Override
	public int getStatus() {
		int retValue = -1;
		try {
			validateInput();
			LOG.debug("Getting MDB(" + mdbName +") for topic("+ topicName +") state.");
			WeblogicMDBController controller = new WeblogicMDBController(
					ribAppName, mdbName);
			String localRetValue = controller.getState();
			// Only a state equal to "running", ignoring case, maps to 1; any other state leaves
			// -1, and a null state fails and is wrapped.
			if(localRetValue.equalsIgnoreCase("running")){
				retValue = 1;
			}
			LOG.debug("MDB(" + mdbName +") state is " + retValue);
			return retValue;
		} catch (Exception e) {
			String msg = "Unable to get MDB(" + mdbName +") state.";
			LOG.error(msg);
			throw new RuntimeException(msg, e);
		}
	}
	/* (non-Javadoc)
	 * @see com.norvivan.rib.j2ee.TopicListener#setContext(javax.naming.Context)
	 */
	@Override
	public void setContext(Context context) {
		this.context = context;
	}
	

	@Override
	public void setMdbName(String mdbName) {
		this.mdbName = mdbName;
	}

	@Override
	public void setRibAppName(String ribAppName) {
		this.ribAppName = ribAppName;
	}

	@Override
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	@Override
	public void shutdown() {
		// Validation runs outside the try, so missing settings throw their own RuntimeException
		// instead of the stop-failure message.
		validateInput();
		LOG.debug("Shutting down listener port MDB(" + mdbName + ") for topic("
				+ topicName + ")");
		try {
			WeblogicMDBController controller = new WeblogicMDBController(ribAppName, mdbName);
			controller.stop();
		} catch (Exception e) {
			String msg = "Unable to stop listener port MDB(" + mdbName + ") for topic("
					+ topicName + ")";
            LOG.error(msg);
            throw new RuntimeException(msg, e);
		}
	}

	@Override
	public void start() {
		// As in shutdown, validation failures escape unwrapped because they come before the try.
		validateInput();
		LOG.debug("Starting listener port MDB(" + mdbName +") for topic("+ topicName +")");
		try{
			WeblogicMDBController controller = new WeblogicMDBController(
					ribAppName, mdbName);
			controller.start();
		}catch (Exception e) {
			String msg = "We are in fatal error state. Unable to start listener port MDB(" +
            	mdbName + ") for topic("+ topicName +")";
            LOG.error(msg);
            throw new RuntimeException(msg, e);
		}
	}
}
