/*
 * Handles start, stop and status requests for message-driven bean listeners on a topic and returns
 * the outcome as the text "true" or "false". processRequest picks the operation from the action
 * string and from whether the mdb name ends in "*". A plain name goes to one listener. A trailing
 * "*" fans the call out to every message-driven entry in the managed adapters XML whose id
 * contains the text before the star. Each single call looks up a TopicListener through
 * TopicListenerFactory, using a JNDI context that is created lazily and shared by all instances.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.util.RibProperties;

import java.util.concurrent.TimeUnit;

import javax.naming.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MdbListenerPortCoreService {

	protected Logger LOG =
			 LoggerFactory.getLogger(getClass()); // NOPMD

	private static final String TOPIC_NAME	= "topicName";
	private static final String MDB_NAME	= "mdbName";
	private static final String START		= "start";
	private static final String STOP		= "stop";
	private static final String STATUS		= "status";
	private static final String ACTION		= "action";
	/**
	 * Volatile, so the double-checked creation in getJndiContext makes a fully built context
	 * visible to other threads.
	 */
	private volatile static Context jndiContext 		= null;
	private String ribAppName;
	
	public MdbListenerPortCoreService() {
		RibProperties ribProp = RibProperties.instance();
		// Read once per instance and passed with every listener lookup.
		ribAppName	= ribProp.getRibAppName();
	}

	public String processRequest(final String action, final String topicName, final String mdbName) {

		// Stays false for a null or unrecognised action, so those requests answer "false".
		Boolean status = false;

		if (null != action) {

			// mdbName is dereferenced in every known branch, so it must be non-null whenever the
			// action matches one of the cases.
			switch (action) {
			case START:
				if(mdbName.endsWith("*")) {
					status = startAll(topicName,mdbName);
				}else {
					status = start(topicName, mdbName);
				}
				break;

			case STOP:
				if(mdbName.endsWith("*")) {
					status = stopAll(topicName,mdbName);
				}else {
					status = stop(topicName, mdbName);
				}
				break;

			case STATUS:
				if(mdbName.endsWith("*")) {
					status = getStatusAll(topicName,mdbName);
				}else {
					status = getStatus(topicName, mdbName);
				}
				break;
				
			default:
				break;
			}

		}

		return status.toString();
	}

	@SuppressWarnings("unused")
	private boolean getStatus(final String subTopicName, final String mdbName) {
		int retValue = -1;
		try {
			LOG.debug("Calling Listener Port getStatus for " + subTopicName);
			TopicListener topicListener = TopicListenerFactory.getTopicListener( TopicListener.class, getJndiContext(), ribAppName, subTopicName, mdbName);
			retValue = topicListener.getStatus();
			LOG.debug("Listener Port getStatus for " + subTopicName + " called.");
		} catch (Exception e) {
			e.printStackTrace();
			retValue = 4;
			LOG.error("Error: Unable to call getStatus for Listener Port " + subTopicName, e);
		}
		return (retValue == 1);		
	}
	
	private boolean getStatusAll(final String subTopicName, final String mdbName) {
		// Example: "Orders*" gives the prefix "Orders", which matches any id that contains it,
		// such as "Orders_1" or "NewOrders".
		String adapterName = mdbName.substring(0, mdbName.indexOf("*"));
		Element adaptersXml = ManagedAdaptersFactory.getInstance().getAdaptersXml();
		boolean callStatus = false;
		// getElementsByTagName searches all descendants, so nested subscribers and message-driven
		// elements are all visited.
		NodeList subscriberElements = adaptersXml.getElementsByTagName( "subscribers");
		for (int count = 0; count < subscriberElements.getLength(); count++) {
			Element inputElement = (Element)subscriberElements.item(count);
			NodeList msgDrivenElements = inputElement.getElementsByTagName("message-driven");
			for (int i = 0; i < msgDrivenElements.getLength(); i++) {
				Element ele = (Element)msgDrivenElements.item(i);
				if(!ele.getAttribute("id").contains(adapterName)){
					continue;
				}
				LOG.debug("Calling status  check for adapter -" + ele.getAttribute("id"));
				callStatus = getStatus( subTopicName,ele.getAttribute("id"));
				// A false result ends only the current subscribers element; the outer loop goes
				// on, so the returned value reflects the last listener checked. With no matching
				// id the result stays false.
				if(!callStatus ) {
					break;
				}
			}
		}
		return callStatus;
	}	
	
	private boolean stop(final String subTopicName, final String mdbName) {
		boolean callStatus = false;
		LOG.debug("Will make an attempt to stop Listener Port for appName(" + ribAppName + ") mdbName(" + mdbName + ") topicName(" + subTopicName + ") 3 times in 5 second interval synchronously.");
		// Up to three attempts, sleeping 5 seconds after each failure, including the last one.
		// Example: two failures and then a success take about 10 seconds and return true.
		for(int i=0; i < 3 && !callStatus; i++) {
			try {
				LOG.debug("Calling Listener Port Stop for appName(" + ribAppName + ") mdbName(" + mdbName + ") topicName(" + subTopicName + ")");

				TopicListener topicListener = TopicListenerFactory.getTopicListener(TopicListener.class , getJndiContext(), ribAppName, subTopicName, mdbName);
				topicListener.shutdown();
				callStatus = true;
				LOG.debug("Listener Port sucessfully Stopped for appName(" + ribAppName + ") mdbName(" + mdbName + ") topicName(" + subTopicName + ")");
			} catch (Exception e) {
				LOG.error("Error: Unable to stop Listener Port for appName(" + ribAppName + ") mdbName(" + mdbName + ") topicName(" + subTopicName + ")");
				callStatus = false;
			}
			if(!callStatus) {
				try {
					TimeUnit.SECONDS.sleep(5);
				} catch (InterruptedException e) {
					LOG.error("Error: Unable to stop Listener Port for appName(" + ribAppName + ") mdbName(" + mdbName + ") topicName(" + subTopicName + ")");
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		LOG.debug("Listener Port Stopped status for appName(" + ribAppName + ") mdbName(" + mdbName + ") topicName(" + subTopicName + ") is " + callStatus);
		return callStatus;
	}
	
	private boolean stopAll(final String subTopicName, final String mdbName) {
		String adapterName = mdbName.substring(0, mdbName.indexOf("*"));
		Element adaptersXml = ManagedAdaptersFactory.getInstance().getAdaptersXml();
		boolean callStatus = false;
		NodeList subscriberElements = adaptersXml.getElementsByTagName( "subscribers");
		for (int count = 0; count < subscriberElements.getLength(); count++) {
			Element inputElement = (Element)subscriberElements.item(count);
			NodeList msgDrivenElements = inputElement.getElementsByTagName("message-driven");
			for (int i = 0; i < msgDrivenElements.getLength(); i++) {
				Element ele = (Element)msgDrivenElements.item(i);
				if(!ele.getAttribute("id").contains(adapterName)){
					continue;
				}
				LOG.debug("Calling stop for adapter -" + ele.getAttribute("id"));
				callStatus = stop( subTopicName,ele.getAttribute("id"));
				// A stop that still fails after its retries ends the current subscribers element
				// only; if no id matches, the result is false.
				if(!callStatus ) {
					break;
				}
			}
		}
		return callStatus;
	}
	
	private boolean start(final String subTopicName, final String mdbName) {
		// Starts true so that success needs no assignment; failures are logged and reported as
		// false rather than thrown.
		boolean retValue = true;
		try {
			LOG.debug("Calling Listener Port Start for " + subTopicName);
			TopicListener topicListener = TopicListenerFactory.getTopicListener( TopicListener.class, getJndiContext(), ribAppName, subTopicName, mdbName);
			topicListener.start();
			LOG.debug("Listener Port Started for " + subTopicName);
		} catch (Exception e) {
			e.printStackTrace();
			retValue = false;
			LOG.error("Error: Unable to start Listener Port " + subTopicName, e);
		}
		return retValue;
	}

	private boolean startAll(final String subTopicName, final String mdbName) {
		// Unlike the status and stop fan-outs, this starts true, so a pattern that matches no id
		// answers "true".
		boolean retValue = true;
		String adapterName = mdbName.substring(0, mdbName.indexOf("*"));
		Element adaptersXml = ManagedAdaptersFactory.getInstance().getAdaptersXml();
		NodeList subscriberElements = adaptersXml.getElementsByTagName( "subscribers");
		for (int count = 0; count < subscriberElements.getLength(); count++) {
			Element inputElement = (Element)subscriberElements.item(count);
			NodeList msgDrivenElements = inputElement.getElementsByTagName("message-driven");
			for (int i = 0; i < msgDrivenElements.getLength(); i++) {
				Element ele = (Element)msgDrivenElements.item(i);
				if(!ele.getAttribute("id").contains(adapterName)){
					continue;
				}
				LOG.debug("Calling start for adapter -" + ele.getAttribute("id"));
				retValue = start( subTopicName, ele.getAttribute("id"));
				// A failed start skips the rest of this subscribers element but not the later
				// ones.
				if(!retValue ) {
					break;
				}
			}
		}

		return retValue;
	}
	
	/**
	 * Creates the shared context at most once under the class lock; the second null check stops
	 * two threads that both saw null from each building one.
	 */
	private Context getJndiContext() {
		try {
			if ( jndiContext == null ) {
				synchronized ( MdbListenerPortCoreService.class) {
					if ( jndiContext == null ) {
						jndiContext = EjbUtil.getInstance().getContext();
					}
				}
			}
		} catch (Exception e) {
			// On failure the error is logged and the current value, possibly null, is returned;
			// the next call tries again.
			e.printStackTrace();
			LOG.error("Error: Unable to get JNDI context." ,e);
		}
		return jndiContext;
	}	
}
