/*
 * Controls an MDB's message listener on an OC4J server through JMX. Each operation first checks
 * that all four injected values are set. It then finds the MBean server whose default domain is
 * "oc4j", looks up the MessageDrivenBean MBean by application and MDB name, and either invokes its
 * start or stop operation or reads its state attribute. start and shutdown call getStatus
 * afterwards, whose value is only logged. Any failure is logged and rethrown as a RuntimeException
 * with a contextual message.
 */
package com.norvivan.rib.j2ee.impl;

import com.norvivan.rib.j2ee.TopicListener;

import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Oc4jTopicListenerImpl implements TopicListener {

    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/impl/Oc4jTopicListenerImpl.java,v 1.5 2007/12/16 08:31:14 devuser4 Exp $";

    /**
     * An instance logger keyed on the runtime class, so subclasses log under their own name.
     */
    protected Logger LOG = LoggerFactory.getLogger(getClass());

    // inject
    private String topicName;
    private Context context;
    private String mdbName;
    private String ribAppName; 

    public Oc4jTopicListenerImpl() {
        LOG.debug(VERSION_STR);        
    }

    private void validateInput() {
        // Collects every missing setting before throwing, so one exception names them all; for
        // example, with mdbName and topicName null, the message is " MDB name cannot be null. JMS
        // topic name cannot be null.".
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

    /**
     * Stops the current topic listener
     */
    @Override
    public void shutdown() {
        try {
            validateInput();
            LOG.debug("Shutting down listener port MDB(" + mdbName + ") topic("+ topicName +")");
            MBeanServer mbeanServer = findMBeanServer();
            ObjectName nodeAgent = findListnerPortMBean(mbeanServer);
            stopListenerPort(mbeanServer, nodeAgent);
            // Re-reads the state so the post-stop value is logged; a failure here also makes
            // shutdown throw.
            getStatus();
        } catch (Exception e) {
            String msg = "We are in fatal error state. Unable to stop listener port MDB(" +
            	mdbName + ") topic("+ topicName +")";
            LOG.error(msg);
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * Finds the registered MBean server for the oc4j domain.
     * 
     * @return the MBean server, or null if none is registered
     */
    private MBeanServer findMBeanServer( ) {
        // Searches the servers the factory has registered and takes the one whose default
        // domain is "oc4j".
        MBeanServer mbeanServer = null;
        // findMBeanServer(null) lists every server the factory has registered; the first one with
        // domain "oc4j" is used.
        for (MBeanServer server : MBeanServerFactory.findMBeanServer(null)) {
            if ("oc4j".equals(server.getDefaultDomain())) {
                mbeanServer = server;
                break;
            }
        }
        // A missing server is only logged here, so the null reaches findListnerPortMBean, whose
        // queryNames call then fails, and the caller's catch wraps that failure.
        if (mbeanServer == null){
            LOG.error("MBeanServer not found.");            
        }
        return mbeanServer;
    }


	/* (non-Javadoc)
	 * @see com.norvivan.rib.j2ee.TopicListener#setContext(javax.naming.Context)
	 */
    @Override
    public final void setContext(Context context) {
        this.context = context;
    }

	/* (non-Javadoc)
	 * @see com.norvivan.rib.j2ee.TopicListener#setTopicName(java.lang.String)
	 */
    @Override
    public final void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Find the listener port mbean corresponding to the mdb
     * @param mbeanServer
     * @return
     * @throws InstanceNotFoundException
     *@throws MalformedObjectNameException
     * @throws NullPointerException
     */
    private ObjectName findListnerPortMBean(MBeanServer mbeanServer)
    	throws InstanceNotFoundException,
    	MalformedObjectNameException, NullPointerException {

		LOG.debug("Set the System property " + "oc4j.jmx.security.proxy.off=true if not already set.");

    	/*
		 * The trailing asterisk (*) makes the ObjectName a pattern, so MBeans
		 * with additional key properties still match.
		 */
		String query = "oc4j:j2eeType=MessageDrivenBean,EJBModule=\""+ribAppName+"EJB\",J2EEApplication="+ribAppName+",name=\""+ mdbName + "\",*";
		// For ribAppName "app" and mdbName "Mdb1" this yields
		// oc4j:j2eeType=MessageDrivenBean,EJBModule="appEJB",J2EEApplication=app,name="Mdb1",*.
		// ribAppName is unquoted in J2EEApplication, so a ',' or '=' in it makes ObjectName throw
		// MalformedObjectNameException.
		ObjectName queryName = new ObjectName(query);

		Set<?> mbeanObjectNames = mbeanServer.queryNames(queryName, null);
		int size = mbeanObjectNames.size();
		LOG.debug("Number of MBean instance found for ObjectName("+ query +") is "+ size);
		// Several matches are tolerated with a warning, and the first from the set's iterator is
		// used; no match is an error.
		if (size > 1) {
			LOG.warn("Only one MBean instance expected for ObjectName("+ query +") but found "+ size);
		} else if (size < 1) {
			LOG.error("Unable to find MBean for ObjectName("+ query +").");
			throw new InstanceNotFoundException("MBean instance for ObjectName("+ query +") not found.");
		}
		return (ObjectName)mbeanObjectNames.iterator().next();
    }


    /**
     * Start a specific listener port.
     * 
     * @param mbeanServer
     * @param nodeAgent
     */
    private void startListenerPort(MBeanServer mbeanServer, ObjectName nodeAgent) throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        mbeanServer.invoke(nodeAgent, "start", new Object[0], new String[0]);
        LOG.debug(nodeAgent + " start called.");
    }


    /**
     * Stop a specific listener port.
     * 
     * @param mbeanServer
     * @param mbean
     */
    private void stopListenerPort(MBeanServer mbeanServer, ObjectName mbean)
    		throws  InstanceNotFoundException, MBeanException, ReflectionException,
    			AttributeNotFoundException, InvalidAttributeValueException {
        mbeanServer.invoke(mbean, "stop", new Object[0], new String[0]);
        LOG.debug(mbean + " stop called.");
    }

	/* (non-Javadoc)
	 * @see com.norvivan.rib.j2ee.TopicListener#start()
	 */
    @Override
    public void start() {
        try {
            validateInput();
            LOG.debug("Starting MDB(" + mdbName + ") topic("+ topicName +")");
            MBeanServer mbeanServer = findMBeanServer();
            ObjectName nodeAgent = findListnerPortMBean(mbeanServer);
            startListenerPort(mbeanServer, nodeAgent);
            // Re-reads the state so the post-start value is logged; a failure here also makes
            // start throw.
            getStatus();
        } catch (Exception e) {
            String msg = "Unable to start listener port MDB(" + mdbName +") topic("+
            	topicName+")";
            LOG.error(msg);
            throw new RuntimeException(msg, e);
        }
    }

	/* (non-Javadoc)
	 * @see com.norvivan.rib.j2ee.TopicListener#getStatus()
	 */
    @Override
    public int getStatus() {
    	int retValue = -1;
        try {
            validateInput();
            LOG.debug("Getting MDB(" + mdbName +") topic("+ topicName +") state.");
            MBeanServer mbeanServer = findMBeanServer();
            ObjectName nodeAgent = findListnerPortMBean(mbeanServer);
            // The state attribute must be an Integer; any other type or a null value fails here
            // and is wrapped like other errors.
            Integer localRetValue = (Integer) mbeanServer.getAttribute(nodeAgent,  "state");
            // The method either returns this value or throws, so the initial -1 is never returned.
            retValue = localRetValue;
            LOG.debug("MDB(" + mdbName +") state is " + retValue);
            return retValue;
        } catch (Exception e) {
            String msg = "Unable to get MDB(" + mdbName +") state.";
            LOG.error(msg);
            throw new RuntimeException(msg, e);
        }
    }
    
    
    @Override
    public void setRibAppName(String ribAppName) {
        this.ribAppName = ribAppName;
    }

	
	@Override
	public void setMdbName(String mdbName) {
	    this.mdbName = mdbName;
	}
	
}
