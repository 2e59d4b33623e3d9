/*
 * Receives JMS messages for one message family, splits each payload into RIB message nodes, sends
 * nodes with open subscription dependencies to the error hospital and passes the rest to a TAFR
 * helper that converts and publishes them. ejbCreate must run first. It builds the JNDI context,
 * the deployment-descriptor values, the loggers, the collaboration context, the TAFR helper and
 * the publishing connection factory that every later call uses. Each onMessage call binds a thread
 * logger, timings and audit loggers and the current RibContext to the thread, and releases them
 * before returning. Redeliveries past a threshold and runtime failures are treated as poison: the
 * message is written to a file, an alert is sent and the adapter is shut down, while checked
 * exceptions send non-dependent nodes to the hospital for retry.
 */
package com.norvivan.rib.j2ee;

import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.collab.HospitalController;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.collab.tafr.TafrAdaptorHelper;
import com.norvivan.rib.collab.tafr.TafrException;
import com.norvivan.rib.collab.tafr.TafrIface;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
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
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MDB (Message driven bean) that will listen to JMS messages of a variety
 * of families and invoke the TAFR to transform a ribMessage into another
 * ribMessage.
 *
 */
public class RIBMessageTafrEjb implements MessageDrivenBean, MessageListener, CommonNames
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/RIBMessageTafrEjb.java,v 1.56 2010/08/20 22:52:47 devuser Exp $";

	private static final long serialVersionUID = 1L;

	// Data members
	private MessageDrivenContext fMessageDrivenCtx = null;

	/**
	 * Adapter instance name from the deployedAs entry, with the class name as its default. It
	 * names the loggers, the adapter instance, poison files and error texts.
	 */
	private String ejbDeployedAs;

	/**
	 * Required entry, passed to the TAFR helper.
	 */
	private String family;

	/**
	 * Built in createTafrHelper around the configured TafrIface, and used by
	 * convertAndSendMessages.
	 */
	private TafrAdaptorHelper helper;

	/**
	 * JMS server id of this adapter instance. It is appended to the connection factory JNDI name
	 * and recorded with hospital entries and poison files.
	 */
	private String jmsQueueId;

	private Context jndiContext;

	/**
	 * Replaced by getSafeLog with the logger named after ejbDeployedAs once that name is known;
	 * before then it is the class logger.
	 */
	private Logger LOG = LoggerFactory.getLogger(getClass());

	/*
	 * Logger name prefixes
	 */
	private static final String PREFIX_TAFR = "tafr";

	private static final String PREFIX_PERF_TAFR = "rib.tafr.timings";

	private static final String PREFIX_AUDIT_TAFR = "rib.tafr.audit";

    /**
     * Set in createLoggers and used to rebind the thread logger at the start of each message.
     */
    private String logName;

    /**
     * Recreated for each message in startOnMessage and released in endOnMessage.
     */
    private TimingsLogger timingsLogger;

    /**
     * Recreated for each message by getSafeAuditLogger; onMessage only writes the payload when
     * auditing is enabled.
     */
    private AuditLogger auditLogger;

	/*
	 * Every RIB module has a collaboration "controller" which interacts with other
	 * modules.  The "RibContext" interface defines the functionality that is common
	 * to both J2EE and common Java environments.  This bean uses a J2EE
	 * collaboration controller instance.
	 */
	private RibContext ribContext;

	/**
	 * Topic subscribed to
	 */
	private String subTopic;

	/**
	 * Topic for publishing
	 */
	private String pubTopic;

	/**
	 * Topic Connection factory used to publish (or send messages)
	 */
	private TopicConnectionFactory topicConnectionFactory;

	/**
	 * value for ribMessage.setThreadValue
	 */
	private int threadValue;

	// JNDI resource references
	private static final String DEPLOYED_AS_JNDI_NAME
			= "java:comp/env/deployedAs";

	private static final String FAMILY_JNDI_NAME
			= "java:comp/env/family";

	private static final String SUB_TOPIC_JNDI_NAME
			= "java:comp/env/subTopic";

	private static final String PUB_TOPIC_JNDI_NAME
			= "java:comp/env/pubTopic";

	/**
	 * Names the TafrIface implementation that EjbUtil resolves in createTafrHelper.
	 */
	private static final String TAFR_IMPL_JNDI_NAME
			= "java:comp/env/tafrImpl";

	/**
	 * Optional entry; lookupEnvEntries uses 1 when it is absent.
	 */
	private static final String THREAD_VALUE_JNDI_NAME 
			= "java:comp/env/threadValue";

	public RIBMessageTafrEjb()
	{
		LOG.debug(VERSION_STR);
	}

	/**
	 * The maximum number of times that a message may be delivered by the JMS
	 * product.  If the delivery count exceeds this value then the message is
	 * written to the file system, an alert is raised and the adapter is shut down.
	 * To change this threshold (5 is the default) start the adapter(s) with
	 * -DRIBMessageTafrEjb.maxRedeliveryThreshold=5
	 */
	private static final int MAX_REDELIVERY_THRESHOLD 
		= Integer.getInteger("RIBMessageTafrEjb.maxRedeliveryThreshold", 5);

	/*
	 * This will be the location where the messages will be written for further
	 * analysis.
	 */
	private String logFilePath;

	public MessageDrivenContext getMessageDrivenContext()
	{
		return fMessageDrivenCtx;
	}

	/**
	 * Called by the container; the stored context is read only through the getter.
	 */
	public void setMessageDrivenContext(final MessageDrivenContext ctx)
	{
		this.fMessageDrivenCtx = ctx;
	}

	/**
	 * The order of these calls matters. ejbDeployedAs is read before the loggers are named, and
	 * jmsQueueId is found before the rib context and connection factory use it. The rib context is
	 * built before the TAFR helper and publisher factory are attached to it. A RuntimeException,
	 * EJBException included, is logged and rethrown so the container fails the bean, and the
	 * thread logger is cleared in every case.
	 */
	public void ejbCreate()
	{
		try
		{
			LOG.debug("ejbCreate started");
			createJndiContext();
			lookupEnvEntries();
			createLoggers();
			lookupJmsHostNameAndPort();

			createRibContext();
			createTafrHelper();
			lookupTopicConnectionFactory();
		}
		catch (RuntimeException e)
		{
			LOG.error("Re-throwing caught Error during ejbCreate call: ", e);
			throw e;
		} finally {
			releaseSafeLog();
		}
	} 

	public void onMessage(final Message msg)
	{
        
		// The time elapsed from here is reported to the event collector in the finally block, when
		// timings info logging is on.
		long startExecutionTime = System.currentTimeMillis(); 
        // Must run before the next statement, because it stores ribContext in the thread-local
        // context that the statement reads.
        startOnMessage();
        // The adaptor instance of the current rib context.
		AdaptorInstance adaptorInstance = 
			RibContextFactory.getCurrentRibContext()
			.getJmsLocation().getAdaptorInstance();

		// GoodMsgs will hold all non-dependent data message based on the
		// list of dependency constraints  
		RibMessages goodMsgs  = RibMessagesFactory.createRibMessages();
		RibMessages msgsIn = null;
		
		HospitalController hospital = null;        
		
		// Holds the nodes already sent to the hospital for dependencies, so the checked-exception
		// handler does not insert them a second time.
		Map<RibMessage, RibMessage> dependentMessages = new HashMap<RibMessage, RibMessage>();
		if (LOG.isDebugEnabled())
		{
			LOG.debug(ejbDeployedAs + ".onMessage()");
		}

		// Check to see if we need to be processing this message
        if (AdapterSelectionManager.isDynamicAdapterClassDefSelectionEnabled()) {
            // If dynamic AdapterClassDef has been enabled the check to see if this
            // adapter instance belongs to the currently selected AdapterClassFamily
            AdapterSelectionManager adapterSelectionManager
                = AdapterSelectionManager.currentInstance();

            if (! adapterSelectionManager.isAdapterClassDefInScope(adaptorInstance.getAdaptorClassDef())) {
                // The adapter is out of scope, so per-message resources are released and the
                // message is dropped unprocessed.
                endOnMessage();
                return;
            }
        } else {

                LOG.debug("No dynamic adapter selection so process message.");
        }

		byte[] messageBytes = null;
		try
		{
			// is it a redelivered message ?
			if (checkForMsgRedelivery(msg)) {
				// The poison message has already been filed, alerted and the adapter shut down;
				// the finally block still releases per-message resources.
				return;
			}

			Enumeration<?> enumeration = msg.getPropertyNames();
			while (enumeration.hasMoreElements())
			{
				final String st = (String) enumeration.nextElement();
				LOG.debug("Property name "+st);
			}

			messageBytes = getMessageAsBytes(msg);

			// Null comes from an empty text message, a null message or an unsupported type. The
			// message is acknowledged so it is not processed again.
			if (null == messageBytes)
			{
				if (LOG.isErrorEnabled())
				{
					LOG.error(ejbDeployedAs + ".onMessage()..."
							+ "Message contained" + " no bytes.");
				}
				msg.acknowledge();
				return;
			}

			// if auditing has been enabled then generate audit logs.
			if (auditLogger.isAuditEnabled())
			{
				auditLogger.writeAuditEntry(new String(messageBytes,"UTF-8"));
			}

			// Splits the payload into its RIB message nodes.
			msgsIn = RibMessagesFactory.createRibMessages(messageBytes);
			RibMessages msgsOut = RibMessagesFactory.createRibMessages();

			// Instantiate the HospitalController lazily, so that it does not get 
			// instantiated if not required.
			if (hospital == null) {
				// The controller is created with no message handler and serves here only for
				// dependency checks and hospital inserts.
				hospital = new HospitalController(ribContext, (RibMessageHandler) null);
				LOG.debug("After creating HospitalController instance.");
			}

			for (int i = 0; i < msgsIn.countRibMessage(); i++)
			{
				final RibMessage ribMsg = msgsIn.getRibMessage(i);
				/**
				 * Set the thread value configured in the deployment descriptor
				 */
				ribMsg.setThreadValue(BigDecimal.valueOf(threadValue));
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Process Rib Message Node #" + i);
				}
				/*
				 *  check for sub dependencies. If it has dependencies, then
				 *  persist this in the hospital.
				 */
				if (ribMsg.getHospitalID() == null
						&& hospital.checkForPubDependencies(ribMsg, null, "SUB")) {
					// Only nodes without a hospital id are checked for SUB dependencies; nodes
					// that already carry an id go straight to goodMsgs. A dependent node is stored
					// in the hospital and recorded in dependentMessages.
					addToHospital(hospital, ribMsg, ribContext.getLocationName(), jmsQueueId, subTopic,
					"Message sent to hospital, dependency exists.");
					dependentMessages.put(ribMsg, ribMsg);
				} else {
					goodMsgs.addRibMessage(ribMsg);
				}

				// Writes any pending hospital work after each node.
				hospital.flush();
			}

			// only valid messages are to be sent over to the receiving adaptors.
			if (goodMsgs.countRibMessage() <=0) {
				// For example, if 3 nodes arrive and all 3 have dependencies, nothing is
				// converted; if 2 of the 3 are dependent, only the third is converted and sent.
				if (LOG.isDebugEnabled()) {
					LOG.debug("Due to dependencies, all messages were persisted to the "
							+ "RIB error hospital to be retried.");
				}		
			} else  {
				convertAndSendMessages(goodMsgs, msgsOut);
			}
		}
		catch (RuntimeException re) {
			// Runtime failures are handled as poison: the data is filed, an alert is sent and the
			// adapter is shut down instead of hospitalizing the nodes.
			String messageData = null;
			try {
				// Uses the XML of the parsed nodes when parsing succeeded and the raw bytes
				// otherwise. If neither can be turned into text, the exception is caught and a
				// failure note takes the place of the data.
				messageData = (msgsIn != null) ? msgsIn.toStringXML() : new String(messageBytes, "UTF-8");
			} catch (Exception e) {
				messageData="Failed to create XML String after failure: " + e.getMessage();
				LOG.error(messageData, e);
			}
			try {
				processFatalError(messageData, re, ribContext, msg.getJMSDestination().toString());
			} catch (Exception e) {
				messageData="Failed to get topic name associated with the message : " + e.getMessage();
				LOG.error(messageData, e);
			}
		}
		catch (Exception e) {
			// Checked exceptions, for example a TafrException from conversion, lead to a retry
			// through the hospital.
			LOG.error("Exception was thrown, messages will be persisted to the RIB"
					+ " error Hospital.", e);
			// if there is a failure / any exception then the rib message nodes should be
			// hospitalized for re-try/re-processing.
			if (msgsIn != null) {
				// only the non-dependent (as identified by the hospital controller) will 
				// be inserted.
				for (int i = 0; i < msgsIn.countRibMessage(); i++) {
					final RibMessage rm = msgsIn.getRibMessage(i);
					rm.setThreadValue(BigDecimal.valueOf(threadValue));
					// Skips nodes already hospitalized for dependencies. For example, with nodes
					// A, B and C where B was dependent, only A and C are inserted here.
					if (dependentMessages.get(rm) == null) {
						// Joins the message of the exception and of each cause in its chain.
						String errorMessage = getErrorMessage(e);
						addToHospital(hospital, msgsIn.getRibMessage(i), ribContext.getLocationName(),
								jmsQueueId, subTopic, errorMessage);
					}
				}
			}
		}finally{
			// A null hospital means the failure came before parsing, so there is no hospital work
			// to flush.
			if (hospital != null) {
				hospital.flush();
			}
			// end timings for tafr processing
			timingsLogger.debug(TimestampType.ENDTAFRY);
            // Runs after the end timestamp is logged, because it releases the timings logger.
            endOnMessage();
			if(timingsLogger.isInfoEnabled()){
				new AdapterEventCollector().collectExecutionTimeEvent(adaptorInstance,
						(System.currentTimeMillis() - startExecutionTime));
			}
		}
	}

	/**
	 * Method to check if the JMS message is being re-delivered and the
	 * MAX_REDELIVERY_THRESHOLD has been crossed, using the JMSXDeliveryCount.
	 * If so the message is handled as a POISON message.
	 */
	private boolean checkForMsgRedelivery(final Message msg) throws UnsupportedEncodingException, JMSException, Exception  {
		// Poison check. The default threshold is 5, so a redelivered message with
		// JMSXDeliveryCount 6 is filed and the adapter is shut down, while a count of 5 is still
		// processed. The threshold can be overridden by a system property.
		if( msg.getJMSRedelivered()) {
			if(msg.getIntProperty("JMSXDeliveryCount") > MAX_REDELIVERY_THRESHOLD) {
				String errMsg ="JMSXDeliveryCount" 
					+ "(" + msg.getIntProperty("JMSXDeliveryCount") + ") is greater than the "
					+ "MAX_REDELIVERY_THRESHOLD(" + MAX_REDELIVERY_THRESHOLD + ") "
					+ "count, this message is determined as a POISON message, its being re-delivered by the JMS, "
					+ "hence writing this message to the file system and shutting down the adapter.";
				LOG.info(msg.toString());
				processFatalError(new String(getMessageAsBytes(msg), "UTF-8"), new Exception(errMsg), ribContext,
						msg.getJMSDestination().toString());
				return true;
			}
		}
		if(LOG.isDebugEnabled()) {
			LOG.debug("Is the message is being redelivered(" + msg.getJMSRedelivered() + ") "
					+ "JMSXDeliveryCount(" + msg.getIntProperty("JMSXDeliveryCount") + ").");
		}
		return false;
	}

	/**
	 * Returns the payload bytes. It returns null for an empty text message, a null message or an
	 * unsupported type, and acknowledges an unsupported type here.
	 */
	private byte[] getMessageAsBytes(final Message message)throws Exception{	
		byte[] bytesData = null;

		if (message instanceof BytesMessage)
		{
			final BytesMessage bytesMsg = (BytesMessage) message;
			// The byte extraction for BytesMessage is done by EjbUtil.
			bytesData = EjbUtil.getInstance().getBytesFromMessage(bytesMsg, 
					ejbDeployedAs);
		} else if (message instanceof TextMessage) {
			final TextMessage textMsg = (TextMessage) message;
			String bytesDataString = textMsg.getText();
			// Text is encoded as UTF-8 so it matches the UTF-8 decoding used for audit and error
			// output.
			if(bytesDataString.length() > 0)
				bytesData = bytesDataString.getBytes("UTF-8");
			else 
				LOG.warn(" Found an empty message on the topic. Ignoring / " +
						"dropping the message.");
		}else if (message == null) {
			if (LOG.isErrorEnabled())
			{
				LOG.error(ejbDeployedAs + ".onMessage()..." + "No Message"
						+ " received.");
			}
		} else {
			if (LOG.isErrorEnabled())
			{
				LOG.error(ejbDeployedAs + ".onMessage()..."
						+ "Message of wrong" + " type: "
						+ message.getClass().getName());
			}
			message.acknowledge();
		}
		return bytesData;

	}
	/**
	 * Prepares the thread for one message in this order: thread logger, timings logger, audit
	 * logger, the STARTTAFR timestamp, then the thread-local RibContext used by collaborating
	 * classes.
	 */
	private void startOnMessage() {
        // get the Master bean logger
        LOG = getSafeLog(this.logName);

        // re-open the perf logger
        initPerfLogger(family);

        // must re-open the audit log if it is on
        getSafeAuditLogger();

        // start timings for rib processing
        timingsLogger.debug(TimestampType.STARTTAFR);

        // Save the RibContext in a thread-local variable so any class executing on this
        // thread will have access to it.
        RibContextFactory.setCurrentRibContext(ribContext);
	}

	/**
	 * Undoes startOnMessage's thread-bound state. It must run on every exit path so the pooled
	 * thread does not keep this bean's context.
	 */
	private void endOnMessage() {
        closeAuditLogger();
        TimingsLoggerFactory.releaseTimingsLogger();
        RibContextFactory.clearCurrentRibContext();
	}	

	private void closeAuditLogger() {
        // release the audit logger
        AuditLoggerFactory.releaseAuditLogger();
	}

	/**
	 * Failures are logged and not thrown, so processFatalError always gets through its full
	 * sequence.
	 */
	private void shutdownListenerPort(final RibContext ribContext) {
		try {
			ribContext.shutdownAdapter();
		}
		catch (Exception e1) {
			e1.printStackTrace();
			final String errmsg ="Unable to stop Listener port for "+ subTopic;
			LOG.error(errmsg, e1);
		}}

	private String getHostInfo() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * The alert text says whether the message was saved and names the file when it was. Publishing
	 * failures are only logged.
	 */
	private void sendAlert(final String persistedFileName, final Throwable ex) {
		try {
			final AlertPublisher alerter = AlertPublisherFactory.getAlertPublisher();
			final Alert alert = new Alert(ejbDeployedAs
					+ ".TafrEjb Exception at "
					+ getHostInfo()+" "
					+ ex.getMessage(),
					"Error: Unbale to process message. "
					+ "Is about to loop so messages" 
					+ (persistedFileName != null ? " has been logged to "+ persistedFileName
							: " could not be logged to file"));
			alerter.publish(alert);
		}
		catch (Exception e1) {
			e1.printStackTrace();
			LOG.error("Error: Unable to send alert.", e1);
		}
	}

	/**
	 * Poison handling runs in this order: log, write the data and root cause to a file, alert with
	 * the file name (or its absence), then shut down the adapter.
	 */
	private void processFatalError(final String messageData, final Throwable t, final RibContext ribContext,
			final String jmsTopicName) {
		LOG.error("This message is determined as a POISON message, "
				+ "hence writing this message to the file system and shutting down the adapter.");
		LOG.error(t.getMessage(),t);
		t.printStackTrace();
		final String persistedFileName = writeToFile(messageData,t, jmsTopicName);
		sendAlert(persistedFileName, t);
		shutdownListenerPort(ribContext);
	}


	/**
	 * Releases the timings logger and the thread logger when the container removes the bean.
	 */
	public void ejbRemove()
	{
		// close the perf logger
		closePerfLogger();
		releaseSafeLog();
	}

	/**
	 * Hospital ids of nodes found in the hospital are cleared so the conversion treats them as new
	 * messages. The matching hospital rows are removed only after the conversion succeeds. On a
	 * checked failure the ids are restored and the exception is rethrown as a TafrException, while
	 * RuntimeExceptions are rethrown unchanged.
	 */
	private void convertAndSendMessages(final RibMessages msgsIn, final RibMessages msgsOut)
	throws TafrException
	{

		// Gets the DAO through the domain object factory using its no-argument constructor.
		final HospitalDao queries = (HospitalDao)
				RetailDomainObjectFactory.getDefaultDomainObject(HospitalDao.class, new Class[0],new Object[0]);
		HashMap<RibMessage, String> hospitalIds = new HashMap<RibMessage, String>(); 
		// If messages exist in Hospital, remove the hospitalId for the conversion;
		// the ids are restored if the conversion fails.
		for (int i = 0; i < msgsIn.countRibMessage(); i ++) {
			final RibMessage ribMsg = msgsIn.getRibMessage(i);
			if (queries.inHospital(ribMsg)) 
			{
				hospitalIds.put(ribMsg, ribMsg.getHospitalID());
				ribMsg.setHospitalID(null);
			}
		}
		try
		{
			helper.convertMessages(msgsIn, msgsOut);
			// Removes the rows only after a successful conversion, so a failed conversion leaves
			// the hospital entries in place for retry.
			for (Iterator<String> i = hospitalIds.values().iterator(); i.hasNext(); ) {
				queries.remove(i.next());
			}
		}
		catch (RuntimeException re) {
			LOG.error("caught Runtime Exception re, re-throwing " + re.getMessage());
			throw re;
		}
		catch (Exception e) {
			for (Iterator<RibMessage> i = hospitalIds.keySet().iterator(); i.hasNext(); ) {
				final RibMessage ribMessage = i.next();
				ribMessage.setHospitalID(hospitalIds.get(ribMessage));
			}
			if (e instanceof TafrException) {
				throw (TafrException) e;
			}
			// Wraps any other checked exception so the method declares only TafrException.
			throw new TafrException("", e);
		}
	}

	/**
	 * Creates the initial JNDI context and reads the directory for poison-message files from the
	 * RIB properties. Failure in either step becomes an EJBException.
	 */
	private void createJndiContext()
	{
		LOG.debug("createJndiContext entered");

		// Get the jndi initial context.
		try
		{
			LOG.debug("get initial context");
			jndiContext = new InitialContext();
		}
		catch (Exception e){
			e.printStackTrace();
			final EJBException e2= new EJBException(ejbDeployedAs
					+ ".ejbCreate()... " + "Unable to get initial context: "
					+ e, e);
			throw e2;
		}

		try
		{
			logFilePath = RibProperties.getInstance().getLogDefaultFilePath();
			if (logFilePath==null)
			{
				// Falls back to the working directory, for example "./" where the separator is
				// "/".
				logFilePath = "."+System.getProperty("file.separator");
				LOG.warn("Cannot find property 'log.default.file_path' in the rib-system.properties file,"
						+ " using a value of "+logFilePath);
			}
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Log file path is: " + logFilePath);
			}
		}

		catch (IOException e)
		{
			LOG.error("Caught IOException, "
					+ e + " re-throwing it as EJBException", e);
			final EJBException e2= new EJBException(ejbDeployedAs
					+ ".ejbCreate()... " + "IOException retrieving "
					+ "rib-system.properties" + " file entries"
					+e);
			throw e2;
		}
	}

	/**
	 * Binds the thread logger to the adapter name, so lookupEnvEntries must already have set
	 * ejbDeployedAs.
	 */
	private void createLoggers()
	{
		logName = ejbDeployedAs;

		LOG = getSafeLog(logName);
	}

	/**
	 * Builds the J2EE collaboration controller from the RIB app name and adapter name. An
	 * IOException while reading properties becomes a RuntimeException. The subscribing topic and
	 * queue id are set afterwards, so subTopic and jmsQueueId must already be set.
	 */
	private void createRibContext() {
		String appName = null;
		try {
			appName = RibProperties.getInstance().getRibAppName();
			ribContext = new J2eeCollabController(appName, 
					ejbDeployedAs, jndiContext);
		} catch (IOException e) {
			final String msg = "Unable to create rib context with moduleName(" + appName + ")" 
			+ " submoduleName(" + ejbDeployedAs + ")";
			LOG.error(msg, e);
			throw new RuntimeException(msg, e);
		}
		((J2eeCollabController)ribContext).setSubscribingTopicName(subTopic);
		((J2eeCollabController)ribContext).setQueueIdForJmsSubscriber(jmsQueueId);
	}

	/**
	 * Resolves the TAFR implementation from JNDI and wraps it in a helper bound to the family, rib
	 * context and publishing topic.
	 */
	private void createTafrHelper()
	throws EJBException
	{
		final TafrIface tafr = EjbUtil.getInstance().getTafrImpl(jndiContext,
				TAFR_IMPL_JNDI_NAME);
		if (LOG.isDebugEnabled())
		{
			LOG.debug("tafrImpl class..." + tafr.getClass().getName());
		}
		helper = new TafrAdaptorHelper(tafr, family, ribContext, pubTopic);
	}

	/**
	 * Reads all entries before validating them. deployedAs defaults to the class name and
	 * threadValue defaults to 1. subTopic, pubTopic and family must all be present, and the first
	 * one found missing raises an EJBException.
	 */
	private void lookupEnvEntries()
	throws EJBException
	{
		LOG.debug("LookupEnvEntries started ....");
		LOG.debug("Retrieving ejbDeployedAs");
		ejbDeployedAs =
			EjbUtil.getInstance().getEnvEntryString(jndiContext, DEPLOYED_AS_JNDI_NAME,
					getClass().getName());

		LOG.debug("Retrieving message family");
		family =
			EjbUtil.getInstance().getEnvEntryString(jndiContext, FAMILY_JNDI_NAME);

		LOG.debug("Retrieving subscriber topic name");
		subTopic =
			EjbUtil.getInstance().getEnvEntryString(jndiContext, SUB_TOPIC_JNDI_NAME);

		LOG.debug("Retrieving publishing topic name (optional)");
		pubTopic =
			EjbUtil.getInstance().getEnvEntryString(jndiContext, PUB_TOPIC_JNDI_NAME);
		
		LOG.debug("Retrieving thread value");
		threadValue = 
			EjbUtil.getInstance().getEnvEntryInteger(jndiContext, 
					THREAD_VALUE_JNDI_NAME, new Integer(1));
		
		if (subTopic == null) {
			throwEnvEntryException(SUB_TOPIC_JNDI_NAME);
		}

		if (pubTopic == null) {
			throwEnvEntryException(PUB_TOPIC_JNDI_NAME);
		}

		if (family == null)
		{
			throwEnvEntryException(FAMILY_JNDI_NAME);
		}
	}

	private void lookupJmsHostNameAndPort()
	{
		// Look up the JMS server id for this adaptor instance
		jmsQueueId = ManagedAdaptersFactory.getInstance().getJmsServerID(new AdaptorInstance(ejbDeployedAs));

	}

	/**
	 * The factory name ends with the queue id; for jmsQueueId "1" it is
	 * ".../XAConnectionFactory1". The factory is then given to the rib context for publishing.
	 */
	private void lookupTopicConnectionFactory() {
		topicConnectionFactory =
			EjbUtil.getInstance().getTopicConnectionFactory
			(jndiContext, "java:comp/env/jms/Generic/Topic/XAConnectionFactory" + jmsQueueId);

		ribContext.setPublisherFactory(topicConnectionFactory);
	}

	/**
	 * Logs and throws, so ejbCreate stops at the first missing entry.
	 */
	private void throwEnvEntryException(final String jndiName)
	throws EJBException
	{
		final String err =
			"No environment entry for \"" + jndiName + "\" "
			+ "defined in deployment descriptor.  Unable to continue...";
		if (LOG.isErrorEnabled())
		{
			LOG.error(err);
		}
		throw new EJBException(err);
	}

	/**
	 * Add the message to the hospital.
	 */
	private void addToHospital(final HospitalController hospital,
			final RibMessage ribMsg, final String location,
			final String jmsQueueId, final String topic, final String errMsg) {
		// Checked insert failures are wrapped in a RuntimeException. During the dependency loop of
		// onMessage, such a failure reaches the runtime handler and is treated as poison.
		try {
			LOG.debug("addToHospital()...inserting into Hospital");
			hospital.insertRibMessageIntoHospital(ribMsg, errMsg, "SUB");
			if (LOG.isDebugEnabled()) {
				LOG.debug("RIBMessageTafrEjb was unable to convert/ publish "
						+ "message(s) to JMS, but the message(s) was(were) persisted to the RIB"
						+ " error hospital to be retried.");	
			}
		}
		catch (RuntimeException re) {
			LOG.error("addToHospital()...failed inserting into Hospital,  ", re);
			throw re;
		}
		catch (Exception he) {
			LOG.error("addToHospital()...failed inserting into Hospital,  ", he);
			throw new RuntimeException("RIBMessageTafrEjb was unable to convert/ publish "
					+ "message(s) to JMS, AND it was unable to persist it to the RIB"
					+ " error hospital.", he);
		}

	}

	/**
	 * The family argument is not read; the timings logger is named after the adapter only.
	 */
	private void initPerfLogger(final String family)
	{
		timingsLogger = TimingsLoggerFactory.createTimingsLogger(ejbDeployedAs+"");
	}

	/**
	 * Releases any audit logger still bound before creating a new one, so each message starts with
	 * a fresh instance.
	 */
	private AuditLogger getSafeAuditLogger()
	{
		AuditLoggerFactory.releaseAuditLogger();
		auditLogger = AuditLoggerFactory.createAuditLogger(ejbDeployedAs+"");
		return auditLogger;
	}




	private void closePerfLogger()
	{
		TimingsLoggerFactory.releaseTimingsLogger();

	}

	/**
	 * Binds the name as the thread logger and also replaces the LOG field.
	 */
	private Logger getSafeLog(final String name)
	{
		Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(name);
		LOG = LoggerFactory
				.getLogger(name);
		return LOG;
	}

	private void releaseSafeLog() {
		Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
	}

	/**
	 * Writes the data, the adapter, topic and queue details, and the root-cause stack trace to a
	 * file. Its name is the adapter name followed by a 17-digit yyyyMMddHHmmssSSS timestamp and
	 * ".xml". Returns the path, or null if any step fails.
	 */
	private String writeToFile(final String messageData, final Throwable excep,
			final String jmsTopicName) {
		String myFile = null;
		try {
			final DateFormatter myDateFormat = new
			DateFormatter("yyyyMMddHHmmssSSS");
			final String dirDelim = System.getProperty("file.separator");
			// Appends the separator to logFilePath itself, so the change lasts for later calls.
			if (logFilePath.endsWith(dirDelim)!=true)
			{
				logFilePath = logFilePath+dirDelim;
			}
			myFile = logFilePath
					+ ejbDeployedAs + myDateFormat.format(new Date())
					+ ".xml";

			if (LOG.isErrorEnabled())
			{
				LOG.error(ejbDeployedAs + ".onMessage()..." + "Error: Message rolling"
						+ " back more than once, it will loop so writing to file "
						+ myFile);
			}

			// Replaces any existing file of the same name.
			final PrintWriter outFile = new PrintWriter(
					new FileWriter(myFile));
			final String appName = RibProperties.getInstance().getRibAppName();
			outFile.write(messageData);
			outFile.println();
			outFile.write("<adapterInstance>"+ejbDeployedAs+"</adapterInstance>");
			outFile.println();
			outFile.write("<adapterClassDefLocation>"+ 
					appName+"_"+ejbDeployedAs+"</adapterClassDefLocation>");
			outFile.println();
			outFile.write("<jmsTopic>"+jmsTopicName+"</jmsTopic>");
			outFile.println();
			outFile.write("<jmsQueId>"+jmsQueueId+"</jmsQueId>");
			outFile.println();
			outFile.println();
			outFile.write("=============Root Cause Begin====================");
			if (excep != null) {
				excep.printStackTrace(outFile);
			}
			outFile.write("=============Root Cause End====================");
			outFile.flush();
			outFile.close();
		} catch (final Throwable t) {
			t.printStackTrace();
			LOG.error("Unable to write message to file " + myFile, t);
			myFile = null;
		}
		return myFile;
	}

	/**
	 * Produces one line per level of the cause chain. For example, an exception "A" caused by "B"
	 * gives "A\ncaused by\nB", and a null message appears as "null".
	 */
	private String getErrorMessage(Throwable t)
	{
		StringBuffer sb = new StringBuffer();

		while (t != null)
		{
			sb.append(t.getMessage());

			t = t.getCause();

			if (t != null)
			{
				sb.append("\ncaused by\n");
			}
		}
		return sb.toString();
	}

}
