package com.norvivan.rib.j2ee;

import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.binding.subscriber.SubscriberCoreService;
import com.norvivan.rib.binding.subscriber.master.PlsqlApplicationMessageInjectorClient;
import com.norvivan.rib.collab.HospitalController;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHandler;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.log.audit.AuditLogger;
import com.norvivan.rib.log.audit.AuditLoggerFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.TimestampType;
import com.norvivan.rib.util.formatters.DateFormatter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.retail.integration.framework.common.service.RetailServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: RIBMessageSubscriberEjb
 * </p>
 * <p>
 * Description: Message driven bean subscribing RIB messages from a JMS topic.
 * </p>
 *
 */
public class RIBMessageSubscriberEjb implements MessageDrivenBean, MessageListener, CommonNames {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/RIBMessageSubscriberEjb.java,v 1.51 2010/08/20 22:52:25 devuser Exp $";

    private static final long serialVersionUID = 1L;

    /** slf4j logger instance. */
    private Logger LOG = LoggerFactory.getLogger(this.getClass());

    /* Properties for this EJB. */
    protected MessageDrivenContext ejbContext = null;

    private Context jndiContext;

    private String ejbDeployedAs;

    private String family;

    private String subTopic;

    private String jmsQueueId;

    private int threadValue;

    private HospitalController hospital;

    private TopicConnectionFactory topicConnectionFactory;

    private TimingsLogger timingsLogger;

    private AuditLogger auditLogger;

    private RibContext ribContext;

    private static final String DEPLOYED_AS_JNDI_NAME = "java:comp/env/deployedAs";

    private static final String FAMILY_JNDI_NAME = "java:comp/env/family";

    private static final String SUB_TOPIC_JNDI_NAME = "java:comp/env/subTopic";

    private static final String THREAD_VALUE_JNDI_NAME = "java:comp/env/threadValue";

    /**
     * Bean constructur.
     */
    public RIBMessageSubscriberEjb() {
        LOG.debug(VERSION_STR);
        logFilePath = null;
    }

    /**
    *
    * <p> Maximum number of times to allow the JMS to try and send-deliver the message.</p>
    * <p>
    * This value is actually read from <code>System.property</code>.  Default is 5.
    * </p>
    */
   private static final int MAX_REDELIVERY_THRESHOLD;

   static {
       // Read once, when the class loads, from a system property of the same name. It defaults to
       // 5.
       MAX_REDELIVERY_THRESHOLD = Integer.getInteger("RIBMessageSubscriberEjb.maxRedeliveryThreshold", 5).intValue();
   }
    /**
     * Set the current message driven context.
     */
    public void setMessageDrivenContext(MessageDrivenContext mdc) {
        ejbContext = mdc;
    }

    /**
     * Creates the EJB by grabbing the context for the EJB, getting its
     * Attributes from xml deployment properties and creating the
     * hospital controller.
     */
    public void ejbCreate() {
        LOG.debug("RIBMessageSubscriberEjb.ejbCreate()...");

        // The order matters. The JNDI context must exist before any lookup. The env entries supply
        // ejbDeployedAs, subTopic and jmsQueueId, which the RibContext needs. The topic factory
        // name needs jmsQueueId and is then stored on the RibContext. The hospital needs both
        // contexts. initialize() sets the path that writeToFile uses.
        try {
            createJndiContext();
            lookupEnvEntries();
            createRibContext();
            createLoggers();
            lookupTopicConnectionFactory();
            createHospitalController();
            initialize();
        } catch (RuntimeException e) {
            e.printStackTrace();
            LOG.error("Unable to create ejb." , e);
            throw e;
        }

        // This is reached only when creation succeeds. A failed create leaves the thread logger
        // binding in place.
        releaseSafeLog();
    }

    /**
     * Ejb removal.
     */
    public void ejbRemove() throws EJBException {

        try {

            // The logger is rebound to this bean's name on the calling container thread before any
            // output is written.
            LOG = getSafeLog(logName);
            if (LOG.isDebugEnabled()) {
                LOG.debug(ejbDeployedAs + ".ejbRemove()...");
            }

            cleanup();
            ejbContext = null;
        }
        catch (Exception e) {
            LOG.error(e.getMessage());
        } finally {
            releaseSafeLog();
        }

    }

    private static final String PREFIX_SUBSCRIBER = "subscriber";

    private String logName;

    /**
     * Called by the EJB container on message receipt.
     */
    public void onMessage(Message message) {
        long startExecutionTime = System.currentTimeMillis();
        startOnMessage();
        
    	// This must follow startOnMessage(), which binds this bean's RibContext to the current
    	// thread; the current context is read from that thread binding.
    	AdaptorInstance adaptorInstance = 
    		RibContextFactory.getCurrentRibContext().getJmsLocation().getAdaptorInstance();
    	final String adapterName = adaptorInstance.getAdaptorClassDef().toString();
        /*
         * Check whether the currently executing adapter takes part in the
         * selection process or is left out.
         */

        if (LOG.isDebugEnabled()) {
            LOG.debug(ejbDeployedAs + ".onMessage()...");
        }
        // When dynamic selection is on and this adapter's class def is out of scope, the message
        // is dropped before the try block. endOnMessage() is therefore called here directly,
        // because the finally block below does not cover this path.
        if (AdapterSelectionManager.isDynamicAdapterClassDefSelectionEnabled()) {
        	//code to check whether this adaptor needs to be taken part in selection process.
        	final AdapterSelectionManager adapterSelectionManager = AdapterSelectionManager.currentInstance();
        	if (!adapterSelectionManager.isAdapterClassDefInScope(adaptorInstance.getAdaptorClassDef())) {
        		LOG.debug(ejbDeployedAs + " dropping message as adapter is not selected.");
        		endOnMessage();
        		return;
        	} 
        } else {
        	LOG.debug("No dynamic adapter selection so process message.");
        }

		/* 
		* Message types that need to be filtered(dropped), per adapter
		* rather than in a common property for all adapters/launchers.
		* 
		* <message type for which the filtering is needed, separated by a comma>
		* Ex: for.my_adaptor.drop-messages-of-types=employeehrorg,employeehr
		 */

        String msgTypesToDrop = RibProperties.instance().getStringProp("for."+adapterName+".drop-messages-of-types");

        LOG.info("============= BEGIN subscribing message(s) ======================\n");

        boolean processingFailOccurred = false;
        RibMessages inputRibMessagesObject = null;
        RibMessages processedRibMessages = null;
        byte[] msgBytesData = null;
        
        try {

        	
        	// A true result returns from inside the try, so the finally block still runs: the
        	// timings logger records ENDSUBY, the hospital is flushed, the thread-bound loggers
        	// and context are released, and the execution time is collected.
        	if (checkForMsgRedelivery(message)) return;

            msgBytesData =  getMessageAsBytes(message);

            // A null here means an empty text body or an unsupported message type. Such a message
            // is acknowledged, its timing is recorded, and it is not passed to the hospital.
            if (msgBytesData == null) {

                if (LOG.isErrorEnabled()) {
                    LOG.error(ejbDeployedAs + ".onMessage()...Message contained" + " no bytes.");
                }
                message.acknowledge();
                /* 
                 * The finally block ends the message and logs the execution event; 
                 * return here as no actual processing is expected to happen as the message bytes are null.
                 */
        		LOG.info("============= END message(s) subscribing =========================================");
        		return;	
            }
            
            // write to auditlog if audit is enabled
            if (auditLogger.isAuditEnabled()) {                
                auditLogger.writeAuditEntry(new String(msgBytesData, "UTF-8"));
            }

            inputRibMessagesObject = RibMessagesFactory.createRibMessages(msgBytesData);

	        // instantiate the xml doc for the filtered messages based on the config of (drop-message-type) from the config file,
	        // these messages are needed to be filtered before the following code processes them.
	        processedRibMessages = RibMessagesFactory.createRibMessages();

	        // The type match ignores case (English locale) and trims each configured entry. For
	        // example, "EmployeeHR, employeehrorg" drops the types employeehr and employeehrorg
	        // but keeps employee.
	        boolean dropmsg = false;
	        String[] msgTypesArray = null;
	        for (int i = 0; i < inputRibMessagesObject.countRibMessage(); i++) {

	            String currentMsgType = inputRibMessagesObject.getRibMessage(i).getType().toLowerCase(Locale.ENGLISH);

	            if (msgTypesToDrop == null || msgTypesToDrop.equals("")) {
	            	LOG.debug("Messaged with type (" + currentMsgType + ") allowed (not filtered).");
	            } else {
	            	msgTypesArray = msgTypesToDrop.split(",");
			    	for (String s : msgTypesArray) {
			    		if (s.trim().toLowerCase(Locale.ENGLISH).equals(currentMsgType)) {
	                        LOG.info("Message with type (" + currentMsgType
	                                                         + ") filtered(dropped) , as per settings in configuration file.");
	                        dropmsg = true;
	                        break;
			    		}
	                }
			    } // msgTypesToDrop != null
	        	// add it to the RibMessageCollection Object only when it is not to be dropped
	        	if (!dropmsg) {
	        		processedRibMessages.addRibMessage( inputRibMessagesObject.getRibMessage(i) );
	        	}
	        	// The flag is reset for each message, so a drop applies only to the message that
	        	// matched.
	        	dropmsg = false;
	       }

            for (int i = 0; i < processedRibMessages.countRibMessage(); i++) {
                // Every kept message is stamped with the deployment's threadValue, which defaults
                // to 1 when the env entry is absent.
                processedRibMessages.getRibMessage(i).setThreadValue((BigDecimal.valueOf(threadValue)));
            }
            
            // Log only the first 1000 characters of the message contents.
            // This helps debugging without flooding the log file with the complete messages.
            // The full messages are dumped to the file system once all the roll backs are exhausted.
            StringBuilder msgStringXML =  new StringBuilder(inputRibMessagesObject.toStringXML());
            // Only the first 1000 characters are kept, so a 2500-character document logs
            // characters 0 to 999. The text comes from the input set, so it includes messages that
            // were filtered out.
            msgStringXML = msgStringXML.delete(Math.min(msgStringXML.length(), 1000), msgStringXML.length());
            LOG.info("Trying to subscribe message\n" + msgStringXML + "..........\n");
            hospital.doMessage(processedRibMessages, null);

        } catch (Throwable t) {
            if (LOG.isErrorEnabled()) {
                LOG.error(ejbDeployedAs + ".onMessage()...Exception thrown: " + t.getMessage(), t);
            }
            processingFailOccurred = true;
            t.printStackTrace();

            // Always rollback, if "rollback only once".
            if (hospital.isRollbackOnce()) {
                LOG.debug("Rolling back XA transaction.");
                ejbContext.setRollbackOnly();
            } else
            // There is an error that would force us into an infinite loop. Write the bytes to a
            // file and give up.
            {
                String messageData = null;
                try {
                    // The filtered set's XML is preferred. If parsing failed before that set
                    // existed, the raw bytes are decoded as UTF-8 instead. Any failure while
                    // building this text is replaced by a placeholder, so processFatalError always
                    // gets a string.
                    messageData = processedRibMessages != null? processedRibMessages.toStringXML() : new String(msgBytesData, "UTF-8");
                } catch (Exception e) {
                    messageData = "Failed to create XML String after failure: " + e.getMessage();
                    LOG.error(messageData, e);
                }
                processFatalError(messageData, t, subTopic);
            }
        } finally {
            // ENDSUBN marks a failed subscribe and ENDSUBY a successful one, including the early
            // poison and empty-message returns.
            if (processingFailOccurred == true) {
                timingsLogger.debug(TimestampType.ENDSUBN);
            } else {
                timingsLogger.debug(TimestampType.ENDSUBY);
            }
            try {
                hospital.flush();
            } catch (Exception e1) {
                e1.printStackTrace();
                if (LOG.isErrorEnabled()) {
                    LOG.error(ejbDeployedAs + ".onMessage()...Could not flush" + " hospital hibernate session.");
                }
            }

           // Log the cycle-time event for the message subscribed.

            endOnMessage();
            if (timingsLogger.isInfoEnabled()) {
                // The elapsed wall-clock milliseconds run from the first statement of onMessage().
                new AdapterEventCollector().collectExecutionTimeEvent(adaptorInstance, System.currentTimeMillis() - startExecutionTime );
            }		
    		LOG.info("============= END message subscribing =========================================");            

        }
    }

    /**
     * getMessageAsBytes returns the message as a byte array
     *
     * @param message javax.jms.Message
     * @return byte[] message.
     */
    private byte[] getMessageAsBytes(Message message) throws Exception
    {
        // convert the incoming message to bytes
        byte[] msgBytes = null;

        // Unmarshal XML based on the Message type.
        if (message instanceof BytesMessage){
            msgBytes = EjbUtil.getInstance().getBytesFromMessage((BytesMessage)message, ejbDeployedAs);
        } else if (message instanceof TextMessage) {
            TextMessage textMsg = (TextMessage) message;
            //TODO - This is not efficient. Need to optimize.
            final String msgString = textMsg.getText();
            // An empty text body yields null, so the caller treats it as a message with no bytes.
            if ( msgString.length() > 0 ) {
            	msgBytes = msgString.getBytes( "UTF-8" );
            }
            else {
            	LOG.warn(" Found an empty message on the topic. Ignoring / dropping the message.");
            }
        } else if (message == null) {

            if (LOG.isErrorEnabled()) {
                LOG.error(ejbDeployedAs + ".onMessage()...No Message" + " received.");
            }
        } else {
            if (LOG.isErrorEnabled()) {
                LOG.error(ejbDeployedAs + ".onMessage()...Message of wrong" + " type: "
                          + message.getClass().getName());
            }
            message.acknowledge();
            endOnMessage();
        }
        return msgBytes;
    }

    /**
     * Each factory's thread-bound logger is released before a new one is created. This replaces
     * anything left on a pooled thread, and each logger is named after this deployment.
     */
    private void startOnMessage() {
        LOG = getSafeLog(logName);
        getSafeTimingsLogger();
        getSafeAuditLogger();
        timingsLogger.debug(TimestampType.STARTSUB);
        RibContextFactory.setCurrentRibContext(ribContext);
    }

    /**
     * Clears the thread-bound RibContext so that a pooled thread does not carry this bean's
     * context into another bean's work.
     */
    private void endOnMessage() {
        closeAuditLogger();
        closeTimingsLogger();
        RibContextFactory.clearCurrentRibContext();
    }

    /**
     *MessageHandler is invoked by HospitalController when it wants this EJB to handle the supplied
     * RibMessage... by generally speaking doing the same thing this EJB does when it receives a
     * message. This implementation (inner class) must turn around and call
     * SubscriberCoreService.subscribe(RibMessage).
     */
    private class MessageHandler implements RibMessageHandler {
        public MessageHandler() {
        }

        public void handleMessage(RibMessage msg) throws EJBException, RemoteException {
            try {

                if (LOG.isDebugEnabled()) {
                    LOG.debug(ejbDeployedAs + ".handleMessage()...");
                }
                SubscriberCoreService service = null;
                
                // With remote PL/SQL enabled, a new injector client is created for every message.
                // Otherwise the service comes from the retail service factory.
                if ( RibProperties.instance().isRemotePlsqlEnabled() ) {
                	service = new PlsqlApplicationMessageInjectorClient(ejbDeployedAs);
                } else {
                	service = (SubscriberCoreService)RetailServiceFactory.getService(SubscriberCoreService.class);
                }
                
                LOG.debug("SubscriberAppService lookup with command flavor:" + service.getClass());
                service.subscribe(msg);
            } catch (Throwable e) {
                e.printStackTrace();
                if (LOG.isErrorEnabled()) {
                    LOG.error(ejbDeployedAs + ".handleMessage()...Exception for Family: "
                              + msg.getFamily() + ", Type: " + msg.getType() + ", Error: "
                              + e.getMessage(), e);
                }
                // Re-throw Exception after logging it.
                EJBException localException = null;
                // Only Exceptions are kept as the cause. For an Error, just its message survives
                // in the EJBException.
                if (e instanceof Exception) {
                    localException = new EJBException(e.getMessage(), (Exception) e);
                } else {
                    localException = new EJBException(e.getMessage());
                }
                throw localException;
            }
        }
    }

    private String logFilePath;

    protected void initialize() throws EJBException {

        LOG.debug("RIBMessageSubscriberEjb.initialize()...");

        try {
        	
        	// This path is the directory where writeToFile places poison-message files.
        	logFilePath = RibProperties.getInstance().getLogDefaultFilePath();

        } catch (Exception e) {
            e.printStackTrace();
            if (LOG.isErrorEnabled()) {
                LOG.error(ejbDeployedAs + ".initialize()...caught Exception: ");
            }

            throw new EJBException(e);
        }
    }

    private void createHospitalController() {
        hospital = EjbUtil.getInstance().getHospitalController(jndiContext, ribContext,
                                                              new MessageHandler());
    }

    /**
     * Clean up resources at end of ejb life.
     */
    protected void cleanup() throws EJBException {
        try {
        	if (jndiContext != null) {
        		jndiContext.close();
        		jndiContext = null;
        	}
        	// Removes the hospital controller registered under this deployment name.
        	MDBHospitalControllers.getInstance().delHospitalController(ejbDeployedAs);
            hospital = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new EJBException(ejbDeployedAs + ".cleanup()...Exception" + " caught: "
                                   + e.getMessage());
        }
    }

    private void createJndiContext() {
        try {
            jndiContext = new InitialContext();
        } catch (NamingException e) {
            e.printStackTrace();

            if (LOG.isErrorEnabled()) {
                LOG.error(ejbDeployedAs + ".createJndiContext()...caught" + " Exception: "
                          + e.getMessage());
            }
            throw new EJBException(e);
        }
    }

    private void createRibContext() {
        String appName = null;
        try {
            appName = RibProperties.getInstance().getRibAppName();
            ribContext = RibContextFactory.createRibContext(appName, ejbDeployedAs, jndiContext);
        } catch (IOException e) {
            String msg = "Unable to create rib context with moduleName(" + appName
                         + ") submoduleName(" + ejbDeployedAs + ")";
            LOG.error( msg, e );
            throw new RuntimeException( msg, e );
        }
        ((J2eeCollabController) ribContext).setSubscribingTopicName(subTopic);
        ((J2eeCollabController) ribContext).setQueueIdForJmsSubscriber(jmsQueueId);
    }

    private void createLoggers() {
        logName = ejbDeployedAs;
        LOG = getSafeLog(logName);
    }

    private void lookupEnvEntries() throws EJBException {
        // The deployment name defaults to this class's name when the env entry is absent.
        ejbDeployedAs = EjbUtil.getInstance().getEnvEntryString(jndiContext, DEPLOYED_AS_JNDI_NAME,
                                                                this.getClass().getName());
        family = EjbUtil.getInstance().getEnvEntryString(jndiContext, FAMILY_JNDI_NAME);
        subTopic = EjbUtil.getInstance().getEnvEntryString(jndiContext, SUB_TOPIC_JNDI_NAME);
        threadValue = EjbUtil.getInstance().getEnvEntryInteger(jndiContext, THREAD_VALUE_JNDI_NAME,
                                                               new Integer(1));

        // subTopic and family are required. A missing entry aborts ejbCreate with an EJBException.
        if (subTopic == null) {
            throwEnvEntryException(SUB_TOPIC_JNDI_NAME);
        }
        if (family == null) {
            throwEnvEntryException(FAMILY_JNDI_NAME);
        }
        final AdaptorInstance adapterInstance = new AdaptorInstance(ejbDeployedAs);
		// The JMS server id is resolved per adapter instance. It later becomes the suffix of the
		// connection factory's JNDI name.
		jmsQueueId = ManagedAdaptersFactory.getInstance().getJmsServerID(adapterInstance);
    }

    private void lookupTopicConnectionFactory() {
        LOG.debug("Looking up TopicConnectionFactory");
        // The name is the base JNDI name followed directly by jmsQueueId. For example, id "2"
        // gives ".../XAConnectionFactory2".
        topicConnectionFactory = EjbUtil.getInstance().getTopicConnectionFactory(jndiContext,
                                                                                 "java:comp/env/jms/Generic/Topic/XAConnectionFactory"
                                                                                 + jmsQueueId);
        LOG.debug("Got TopicConnectionFactory :" + topicConnectionFactory);
        ribContext.setPublisherFactory(topicConnectionFactory);
    }

    private void throwEnvEntryException(String jndiName) throws EJBException {
        String err = "No environment entry for \"" + jndiName + "\" "
                     + "defined in deployment descriptor.  Unable to continue...";
        LOG.error(err);
        throw new EJBException(err);
    }

    private TimingsLogger getSafeTimingsLogger() {
        TimingsLoggerFactory.releaseTimingsLogger();
        timingsLogger = TimingsLoggerFactory.createTimingsLogger(ejbDeployedAs);
        return timingsLogger;
    }
    
    private AuditLogger getSafeAuditLogger() {
        AuditLoggerFactory.releaseAuditLogger();
        auditLogger = AuditLoggerFactory.createAuditLogger(ejbDeployedAs);
        return auditLogger;
    }

    private void closeTimingsLogger() {
        TimingsLoggerFactory.releaseTimingsLogger();
    }
    
    private void closeAuditLogger() {
        AuditLoggerFactory.releaseAuditLogger();
    }
    /**
     * This also replaces the LOG field, so every later log call in this bean goes to the logger
     * with this name.
     */
    private Logger getSafeLog(String name) {
        Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(name);
        LOG = LoggerFactory.getLogger(name);

        return LOG;
    }

    private void releaseSafeLog() {
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
    }

    /**
     * Returns the host info.
     * @return The host info as a String
     * @exception UnknownHostException
     */
    private String getHostInfo() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    private void sendAlert(String persistedFileName, Throwable ex) {
        try {
            AlertPublisher alerter = AlertPublisherFactory.getAlertPublisher();

            Alert alert = new Alert(ejbDeployedAs + ".SubscriberEjb Exception at "
                                    + getHostInfo() + " " + ex.getMessage(),
                                    "Error: Unbale to process message. Is about to loop so messages"
                                    + (persistedFileName != null ? " has been logged to " + persistedFileName
                                                                 : " could not be logged to file"));
            alerter.publish(alert);
        } catch (Exception e1) {
            e1.printStackTrace();
            LOG.error("Error: Unable to send alert.", e1);
        }
    }

    /*
     *
     * Handle a Fatal error - by notifying user and stopping the subscriber
     */
    private void processFatalError(String messageData, Throwable t, String jmsTopic) {
        // The file is written first so that the alert can name its path. The adapter is shut down
        // last so that no further messages are consumed.
        LOG.error("This message is determined as a POISON message, hence writing this message to the file system and shutting down the adapter.");
        LOG.error(t.getMessage(), t);
        t.printStackTrace();

        //Write to file
        String persistedFileName = writeToFile(messageData, t, jmsTopic);

        //Send alert
        sendAlert(persistedFileName, t);

        //Shutdown listener port for this subscriber;
        shutdownListenerPort();
    }

    /**
     * shutdown the listener port, so that no more messages are consumed
     */
    private void shutdownListenerPort() {

        try {
            LOG.debug("Error: Trying to shutdown Listener port for " + subTopic);
			// A failure to shut down is only logged, and the caller continues normally.
			ribContext.shutdownAdapter();
            LOG.debug("Error: Listener port for " + subTopic + " stopped.");
        } catch (Exception t) {
            t.printStackTrace();
            String msg = "Error: Unable to stop Listener port for " + subTopic;
            LOG.error(msg, t);

        }

    }

    /**
     *
     * Write the message data to flat file
     *
     * @param messageData Data to be written
     * @param excep the cause of the error
     */
    private String writeToFile(String messageData, Throwable excep, String jmsTopicName) {
        String myFile = null;
        try {
            // The file name is the deployment name, a timestamp to the millisecond, and ".xml".
            DateFormatter myDateFormat = new DateFormatter("yyyyMMddHHmmssSSS");
            String dirDelim = System.getProperty("file.separator");
            // This changes the field itself, so the separator is added at most once across calls.
            if (!logFilePath.endsWith(dirDelim)) {
            	logFilePath += dirDelim;
            }
            myFile = logFilePath + ejbDeployedAs + myDateFormat.format(new Date()) + ".xml";

            //Log Errors ...
            if (LOG.isErrorEnabled()) {
                LOG.error(ejbDeployedAs + ".onMessage()...Error: Message rolling"
                          + " back more than once, it will loop so writing to file " + myFile);
                LOG.error(messageData);
                LOG.error("=============Root Cause Begin====================");
                if ( excep != null ) {
                	LOG.error( excep.getMessage(), excep ); // log the first line
                }
                else {
                	LOG.error("The exception is null.");
                }
                LOG.error("=============Root Cause End====================");
            }

            PrintWriter outFile = new PrintWriter(new FileWriter(myFile));
            //  Include Dependency Info:
            final String appName = RibProperties.getInstance().getRibAppName();
            outFile.write(messageData);
            outFile.println();
            outFile.write("<adapterInstance>" + ejbDeployedAs + "</adapterInstance>");
            outFile.println();
            outFile.write("<adapterClassDefLocation>" + appName + "_" 
            		                                  + ejbDeployedAs + "</adapterClassDefLocation>");
            outFile.println();
            outFile.write("<jmsTopic>" + jmsTopicName + "</jmsTopic>");
            outFile.println();
            outFile.write("<jmsQueId>" + jmsQueueId + "</jmsQueId>");
            outFile.println();
            outFile.println();
            outFile.write("=============Root Cause Begin====================");
            if (excep != null) {
                excep.printStackTrace(outFile);
            }
            outFile.write("=============Root Cause End====================");

            outFile.flush();
            outFile.close();
        } catch (Throwable t) {
            t.printStackTrace();
            LOG.error( t.getMessage() , t); // log the first line
            myFile = null;
        }

        // Returns null if the file could not be written.
        return myFile;
    }
    
    /**
     * 
     Compares the property javax.jms.Message#getJMSRedelivered() as well as the value in
     * JMSXDeliveryCount property with {@link #MAX_REDELIVERY_THRESHOLD}.
     * <p>
     * If JMSXDeliveryCount is greater, this method treats this message as a <i>POISON MESSAGE</i>.
     * It sends an alert for the message and also suspends the listener port to which this instance of
     * {@link RIBMessageSubscriberEjb} is attached.
     * <p>
     * If the JMSXDeliveryCount is lesser, then this instance of {@link RIBMessageSubscriberEjb}
     * will remain to its default state to process the message.  This return value of <code>false</code>
     * should be interpreted by the caller to continue the message subscribing.
     * @param msg javax.jms.Message.
     * @return <code>true</code> if this message contains poison, <code>false</code> otherwise.
     * @throws UnsupportedEncodingException 
     * @throws JMSException 
     * @throws Exception
     */
    private boolean checkForMsgRedelivery( Message msg ) throws UnsupportedEncodingException, JMSException, Exception {
    
    	// check if JMS is re delivering the message.
    	if (msg.getJMSRedelivered() && 
    			msg.getIntProperty("JMSXDeliveryCount") > MAX_REDELIVERY_THRESHOLD) {
    		// This is to avoid JMS sending the message back and forth as long as the JMS feels it is required.
    		// There are more than MAX_REDELIVERY_THRESHOLD attempts to re-send this message, so we consider this as a bad message.
    		final String errMsg = "JMSXDeliveryCount(" + msg.getIntProperty("JMSXDeliveryCount") + 
    								") is greater than the MAX_REDELIVERY_THRESHOLD(" + 
    								MAX_REDELIVERY_THRESHOLD + ") count," +
    								" this message is determined as a POISON message, its being re-delivered by the JMS, hence" + 
    								" writing this message to the file system and shutting down the adapter.";
    		LOG.info( msg.toString() );
    		try {
				// Any failure inside the fatal handling is ignored, and the message is still
				// reported as poison so that it is not processed.
				processFatalError( new String( getMessageAsBytes(msg) , "UTF-8" ) , new Exception(errMsg) , subTopic);
			} catch ( Exception e1 ) {
				// ignored
			}
    		return true;
    	}
    	if (LOG.isDebugEnabled()) {
	    	LOG.debug( "Is the message is being redelivered(" + msg.getJMSRedelivered() + 
	    				") JMSXDeliveryCount(" + msg.getIntProperty("JMSXDeliveryCount")  + ")." );
    	}
    	return false;
    }
    
}
