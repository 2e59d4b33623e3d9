package com.norvivan.rib.domain.getnext.service.impl;

import com.oracle.retail.integration.common.logging.LoggerRegistry;
import com.norvivan.rib.app.messaging.flows.service.Node;
import com.norvivan.rib.app.messaging.flows.service.RibIntegrationFlowsFactory;
import com.norvivan.rib.app.messaging.publisher.service.ApplicationMessagePublisherLocalView;
import com.norvivan.rib.binding.exception.PublishException;
import com.norvivan.rib.collab.HospitalController;
import com.norvivan.rib.collab.JMSHospitalController;
import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.general.PublisherComponent;
import com.norvivan.rib.collab.general.master.RemotePlsqlPublisherComponentClient;
import com.norvivan.rib.domain.getnext.service.GetNextPublisherCoreService;
import com.norvivan.rib.domain.hospital.dao.Dependency;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.J2eeCollabController;
import com.norvivan.rib.j2ee.JmsLocation;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.translate.ObjectCreationException;
import com.norvivan.rib.util.ComponentConfig;
import com.norvivan.rib.util.LoadDistributionManager;
import com.norvivan.rib.util.PlsqlConfigApiFactory;
import com.norvivan.rib.util.RibMessageUtil;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.TimestampType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;

import oracle.retail.rib.common.exception.RetailConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * The <b>Application Message Core Publisher</b> is the API for a
 * get_next-style publishing mechanism. A client of this API, an adapter EJB
 * component, uses this interface to publish RIB XML messages.
 */
public class GetNextPublisherCoreServiceImpl implements GetNextPublisherCoreService {
	
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/getnext/service/impl/GetNextPublisherCoreServiceImpl.java,v 1.28 2010/05/20 22:21:41 devuser Exp $";

    /** Slf4j Logger. */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /** Prefix for the performance logger. */
    private static final String PREFIX_PERF_PUBLISHER = "rib.pub.timings";

    /**
     * Set again at the start of every getNextAndPublishMessages call. callStoredProcedure,
     * publishMessages and the finally block all write to it, so none of them may run before line
     * 263 has assigned it.
     */
    private TimingsLogger timingsLogger;

    /**
     * Constructor, logging the version.
     */
    public GetNextPublisherCoreServiceImpl() {
        LOG.debug(VERSION_STR);
    }

    /**
     * Init the ribContext.
     * 
     * @param moduleName module name
     * @param adaptorInstance adaptorInstance
     * @return RibContext
     */
    private RibContext initRibContext(String moduleName,
            AdaptorInstance adaptorInstance) {

        // The queue id set below is read later by the hospital calls and the dependency check, so
        // it must be set on every new context.
        J2eeCollabController ribContext = new J2eeCollabController(moduleName,
                adaptorInstance.toString());

        String jmsQueueId = ManagedAdaptersFactory.getInstance()
                .getJmsServerID(adaptorInstance);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("Publisher JMSQueueId(" + jmsQueueId + ") set.");
        }
        ribContext.setQueueIdForJmsPublisher(jmsQueueId);
        return ribContext;
    }

    /**
     * Get the PublisherComponent that contains the API specifics within it.
     * 
     * @param ribContext The RIB Context Information
     * 
     * @return The PublisherComponent that contains the API specifications within
     *         it.
     * @throws ObjectCreationException if there is a problem instantiating the
     *             PublisherComponent
     */
    private PublisherComponent initPublisherComponent(RibContext ribContext)
            throws ObjectCreationException {

        String adaptorClassDef = ribContext.getJmsLocation()
                .getAdaptorInstance().getAdaptorClassDef().toString();
        String appName = ribContext.getJmsLocation().getAppName();

        LOG.debug("Find publisher component implementation for name("
                + adaptorClassDef + ").");
        
        ComponentConfig compConfig = PlsqlConfigApiFactory.getInstance()
        	.getComponentConfig(appName,
                	adaptorClassDef);
        
        String componentClassName = compConfig
                .getAdaptorComponentClassDef();

        // A component config with no component class name is treated as a configuration error,
        // naming the config file.
        if (componentClassName == null) {
            throw new RetailConfigurationException("Could not locate config for adaptorClassDef("
                    + adaptorClassDef + ")", compConfig.getConfigFile());
        }

        try {
            LOG.debug("Trying to load class (" + componentClassName + ")");
            Class<?> componentClass = Class.forName(componentClassName);

            // This check comes before newInstance, so a misconfigured class name fails with a
            // clear message rather than a ClassCastException. This IllegalArgumentException is not
            // caught below and reaches the caller as is.
            if (!PublisherComponent.class.isAssignableFrom(componentClass)) {
                throw new IllegalArgumentException("class named: "
                        + componentClassName
                        + " does not implement the PublisherComponent"
                        + " interface.");
            }
            PublisherComponent publisherComponent = (PublisherComponent) componentClass
                    .newInstance();

            LOG
                    .debug("Publisher Component created of type: "
                            + componentClassName);
            // The component needs its context before the stored procedure call, because
            // initCallableStatement and execute run against it.
            publisherComponent.setRibContext(ribContext);
            return publisherComponent;

        } catch (ClassNotFoundException e) {
            String msg = "Unable to find class: " + componentClassName;
            LOG.error(msg, e);
            throw new ObjectCreationException(msg, e);
        } catch (InstantiationException e) {
            String msg = "Unable to instantiate PublisherComponent class";
            LOG.error("Unable to instantiate PublisherComponent class", e);
            throw new ObjectCreationException(
                    "Unable to instantiate PublisherComponent class", e);
        } catch (IllegalAccessException e) {
            String msg = "Invalid privileges to access PublisherComponent class's constructor";
            LOG
                    .error(
                            "Invalid privileges to access PublisherComponent class's constructor",
                            e);
            throw new ObjectCreationException(
                    "Invalid privileges to access PublisherComponent class's constructor",
                    e);
        }
    }

    /**
     * calls the Stored-Procedure.
     * 
     * @param publisherComponent publisherComponent
     * @param oracleConn oracleConn
     * @throws RibAPIException if there is an error while setting in
     *             and out params on the callable statement.
     */
    private void callStoredProcedure(final PublisherComponent publisherComponent,
            final Connection oracleConn) throws RibAPIException {
        // Order matters: the statement must exist before parameters are registered or set, and
        // outputs are registered before inputs are bound. The B4GETNXT and AFTGETNXT marks time
        // only the execute step.
        publisherComponent.initCallableStatement(oracleConn, null);
        
        publisherComponent.registerOutParams();
        publisherComponent.setInParams();
        timingsLogger.debug(TimestampType.B4GETNXT);
        publisherComponent.execute();
        timingsLogger.debug(TimestampType.AFTGETNXT);

    }


    /**
     * Validate/sanity check the input parms.
     * 
     * @param moduleName to find the "specialized" view of the
     *        rib-integration-flows.xml. Used to locate information for
     *        the distinct output adaptors like the outbound topics.
     * @param subModuleName the adapter instance identifier
     * @param channelNumber current channel number
     * @param maxChannelNumber number of channels defined for the pub adapters
     * @param publisher The Local EJB View of the MessagePublisherBean
     * @param connection the open database connection from which this API is
     *        expected to fetch message data from the database.
     */
    private void validateInput(final String moduleName, final String subModuleName,
    		final int channelNumber, final int maxChannelNumber,
        final ApplicationMessagePublisherLocalView publisher,
        final Connection connection) {
        
    	String errorMessage = "";
        if (moduleName == null) {
            errorMessage = errorMessage + " moduleName cannot be null. ";
        }

        if (subModuleName == null) {
            errorMessage = errorMessage + " subModuleName cannot be null. ";
        }

        if (channelNumber < 1) {
            errorMessage = errorMessage + " channelNumber cannot be less than 1. ";
        }
        if (maxChannelNumber < 1) {
            errorMessage = errorMessage + " maxChannelNumber cannot be less than 1. ";
        }

        if (publisher == null) {
            errorMessage = errorMessage + " publisher cannot be null. ";
        }
        if (connection == null) {
            errorMessage = errorMessage + " connection cannot be null. ";
        }

        // Every problem found appends a non-empty phrase, so any failure makes the length greater
        // than 1, and a valid call leaves it at 0. All problems are reported together in one
        // exception.
        if (errorMessage.length() > 1) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Get the next available RIB messages and publish them to the outbound
     * topic, or send them to the hospital.
     * 
     * @param moduleName to find the "specialized" view of the
     *        rib-integration-flows.xml. Used to locate information for
     *        the distinct output adaptors like the outbound topics.
     * @param adaptorInstance the adapter instance identifier, also used as the
     *        key into the system logger registry.
     * @param maxChannelNumber number of channels defined for the pub adapters
     * @param publisher The Local EJB View of the MessagePublisherBean
     * @param connection the open database connection from which this API is
     *        expected to fetch message data from the database.
     * @return True when either a message was published or it was defaulted off 
     * to the hospital; False when there was no message to publish.
     * @throws PublishException if there is a problem when attempting to
     *             publish a JMS message
     */
    @Override
    public final boolean getNextAndPublishMessages(String moduleName,
            String adaptorInstance, int maxChannelNumber,
            ApplicationMessagePublisherLocalView publisher,
            Connection connection) throws PublishException {

        String loggerLevel = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM).get(adaptorInstance);
        String logLevelFromMdc = MDC.get("level");
        LOG.info("getNextAndPublishMessages adapterKeyForLog("+adaptorInstance+") loggerLevel("+loggerLevel + ") loggerLevelFromMdc("+logLevelFromMdc+").");
        LOG.info("Print system LoggerRegistry."+LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM));
        LOG.debug("getNextAndPublishMessages adapterKeyForLog("+adaptorInstance+") loggerLevel("+loggerLevel + ") loggerLevelFromMdc("+logLevelFromMdc+"). This should not print if MDC is info.");

        AdaptorInstance adpInstance = new AdaptorInstance(adaptorInstance);
        // This must come before validateInput and the try block, because the finally block writes
        // ENDPUBN or ENDPUBY through this logger.
        timingsLogger = getTimingsLog(adpInstance);
        
        timingsLogger.debug(TimestampType.STARTPUB);
        
        int adapterNumber = adpInstance.getInstanceNumber();
        
        // The adapter's instance number is what gets checked as the channel number, so an instance
        // numbered below 1 is rejected here before any database work.
        validateInput(moduleName, adaptorInstance, adapterNumber,
                maxChannelNumber, publisher, connection);

        boolean sendMessageToHospital = false;
        boolean someMessagesWerePublished = false;
        PublisherComponent publisherComponent = null;
        boolean pubSuccess = true;
        RibContext ribContext = null;

        JMSHospitalController jmsHospitalController = new JMSHospitalController(null);
        
        try {

            ribContext = initRibContext(moduleName, adpInstance);

            // This is the most messages fetched in one call. If it is 0 or less, the loop below
            // never runs, and the call returns false without touching the stored procedure.
            int ribMsgCount = RibProperties.getInstance()
            	.getNumOfMessagesPerCommit(adpInstance.getAdaptorClassDef().getFamilyName(), 1);

            // The remote client gets its context set here. The reflective path sets the context
            // inside initPublisherComponent.
            if (RibProperties.instance().isRemotePlsqlEnabled()) {
                publisherComponent = new RemotePlsqlPublisherComponentClient();
                publisherComponent.setRibContext(ribContext);
            } else {
            	// Create the publisher object and init it
                publisherComponent = initPublisherComponent(ribContext);
            }
            
    		// Init the publisher object
            publisherComponent.setMaxChannelNumber(maxChannelNumber);
            
            
            String msgFamily = publisherComponent.getMessageFamily();

            HospitalController pubHospitalController = new HospitalController(ribContext, true, "PUB");

            RibMessages ribMessages = RibMessagesFactory.createRibMessages();

            // Added to support J2eeCollabController.setPublishingTopicName()
            String publishTopic =  getOutTopic(ribContext.getJmsLocation());
            
            // Checked before any stored procedure call, so a missing topic in the flows
            // configuration fails the call without consuming any message.
            if (publishTopic == null || publishTopic.equals("")) {
            	throw new PublishException("Unable to locate publish Topic from rib-integration-flows.xml for message family: " + msgFamily);
            }
            
            // initRibContext always returns a J2eeCollabController, so with the shown code this
            // branch always runs.
            if (ribContext instanceof J2eeCollabController) {
            	((J2eeCollabController)ribContext).setPublishingTopicName(publishTopic);
            }
            
            // Fetch up to ribMsgCount messages, stopping early when the
            // stored procedure reports that there is no message left.
            for (int msgIdx = 0; msgIdx < ribMsgCount && pubSuccess; msgIdx++) {
                LOG.debug("Calling Stored Procedure for msgIdx = " + msgIdx);
                try {
                callStoredProcedure(publisherComponent, connection);

                // True means a message was returned. False means the status is checked for E, for
                // no message, or for an unknown value.
                if (publisherComponent.processResult()) {
                	LOG.info("============= BEGIN message publishing for family(" + msgFamily + ") ======================");
                    RibMessage ribMessage = RibMessagesFactory.createRibMessage();

                    mapToRibMessage(ribMessage, publisherComponent, ribContext, maxChannelNumber);

                    JavaPubStatus pubStatus = publisherComponent.getPubStatus();

                    if (pubStatus != null && pubStatus.isSuccess()) {
                    	// Only PUB and JMS dependencies are asked for, which is why any other kind
                    	// is rejected at line 356.
                    	Dependency dependency = jmsHospitalController.checkDependencies(ribMessage, 
                    		ribContext.getLocationName(), 
                    		ribContext.getQueueIdForJmsPublisher(),  
                    		new String[] { "PUB", "JMS" });

                    	// Send the message to the hospital if it has a PUB or JMS dependency.
                        if (dependency.hasDependency()) {
                            // PUB is checked first, so a message with both dependencies goes to
                            // the PUB hospital with hospital routing info, not to the JMS
                            // hospital.
                            if (dependency.hasDependency("PUB")) {
                            	timingsLogger.debug(TimestampType.B4HOSPINSERT);
                                ribMessage
                                        .addRoutingInfo(publisherComponent
                                                .createHospitalRoutingInfo(pubStatus));
                                pubHospitalController.addPubMessageToHospital(
                                        ribMessage, pubStatus.getOutErrorMessage(), null, 
                                        ribContext.getQueueIdForJmsPublisher());
                                timingsLogger.debug(TimestampType.AFTHOSPINSERT);
                            } else if (dependency.hasDependency("JMS")) {
                                timingsLogger.debug(TimestampType.B4HOSPINSERT);

                                jmsHospitalController.insertRibMessageIntoHospital(ribMessage, ribContext.getLocationName(), 
                                		ribContext.getQueueIdForJmsPublisher(), 
                                		publishTopic, pubStatus.getOutErrorMessage());

                            	timingsLogger.debug(TimestampType.AFTHOSPINSERT);
                            } else {
                                throw new IllegalStateException("GetNext can have only PUB or JMS dependency.");
                            }
                            
                            // A message sent to the hospital is not added to ribMessages, so it is
                            // never published by this call.
                            sendMessageToHospital = true;
                        } else {
                        	// No dependency, so the message can be published
                        	ribMessages.addRibMessage(ribMessage);
                        }
                        
                    } else if (pubStatus.isHospital()) {
                    	// If the failure status is H, then add hospital routing info to message
                    	// and insert directly into pub hospital without publishing;
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("PUB Hospital message data: "
                                    + ribMessage.getMessageData());
                        }
                        ribMessage.addRoutingInfo(publisherComponent
                                .createHospitalRoutingInfo(pubStatus));
                        
                        pubHospitalController.addPubMessageToHospital(
                                ribMessage, pubStatus.getOutErrorMessage(), null, 
                                ribContext.getQueueIdForJmsPublisher());
                        sendMessageToHospital = true;
                    }
                } else {
                    JavaPubStatus pubStatus = publisherComponent.getPubStatus();

                    // Throwing here means publishMessages is never reached. Messages already
                    // collected in this call are not published, while earlier hospital inserts
                    // have already been done.
                    if (pubStatus.isError()) {
                        String eMsg = "Since the GetNext publisher API stored procedure"
                            + " call returned an error status(E) the adapter is shutting down.";
                        LOG.error("Since the GetNext publisher API stored procedure"
                                + " call returned an error status(E) the adapter is shutting down.");
                        
                        throw new PublishException("Since the GetNext publisher API stored procedure"
                                + " call returned an error status(E) the adapter is shutting down.");
                    } else if (pubStatus.isNoMessage()) {
                        // This is not an error
                        pubSuccess = false;
                    } else {
                        // An unknown status does not end the loop. The next iteration calls the
                        // stored procedure again.
                        LOG.debug("Unknown pub status(" + pubStatus.getOutStatus() + ").");
                    }
                }
                } finally {
                // Runs once per iteration, whether or not a message came back, and also when
                // an exception leaves the loop.
                publisherComponent.cleanup();
                }
            }
            
            // Publish the list of messages via the Application Message Publisher EJB
            someMessagesWerePublished = publishMessages(publisher, ribMessages, adpInstance);

        } catch (PublishException pe) {
            // Build the jms topic and queue id information for the failed messages.
            if (pe.getRibMessagesXml() != null && !pe.getRibMessagesXml().isEmpty()) {

                // Copy the RibMessages XML
                String messageAsString = pe.getRibMessagesXml() + "\n";
                // Calculate the publishing queue id
                String jmsQueueId = ManagedAdaptersFactory.getInstance()
                        .getJmsServerID(adaptorInstance);
                // Build the jms topic and jms queue id
                String errorString =  "<jmsTopic>" 
                	+ getOutTopic(ribContext.getJmsLocation())  
                	+ "</jmsTopic>";
                errorString = errorString + "\n";
                errorString = errorString + "<jmsQueId>" 
                	+ jmsQueueId  
                	+ "</jmsQueId>";
            }
            // Rethrown unchanged. Because this catch comes before the generic one, a fatal
            // PublishException from publishMessages keeps its flag and its message XML.
            throw pe;
        } catch (Exception e) {
            // Includes RibApi and AdaptorComponent problems
            String msg = "Unable to publish message to JMS.";
            LOG.error("Unable to publish message to JMS.", e);
            // Every other failure, including runtime and configuration exceptions from the steps
            // above, reaches the caller as a PublishException.
            throw new PublishException("Unable to publish message to JMS.", e);
        } finally {
        	
            if (!someMessagesWerePublished && !sendMessageToHospital) {
                timingsLogger.debug(TimestampType.ENDPUBN);
            } else {
            	timingsLogger.debug(TimestampType.ENDPUBY);
            }
            
            // pubSuccess is false only after a no-message status. That log line then wins, even if
            // messages were published or hospitalized earlier in the same call.
            if (!pubSuccess) {
                LOG.info("NO message to publish.");
            } else if (someMessagesWerePublished) {
            	LOG.info("Message successfully published on topic. ");
            	LOG.info("============= END message publishing =========================================");
            } else if (sendMessageToHospital) {
            	LOG.info("Message landed in error hospital.");
    			LOG.info("============= END message publishing =========================================");
            }
        }
        LOG.debug("Get next service call successful.");
        // True if anything was published or hospitalized. Reaching the no-message status alone
        // gives false.
        return someMessagesWerePublished || sendMessageToHospital;
    }

    /**
     * Map data from a PublisherComponent instantiated and filled in from the
     * results of a SQL call into a RibMessage object which wraps around the RIB
     * XML.
     * 
     * @param ribMesg The RIB message object to fill in
     * @param publisherComponent The PublisherComponent containing the data from
     *            a single application message.
     * @param ribContext Context information including some routing information
     * @param maxChannelNumber number of channels defined for the pub adapters
     * @throws RibAPIException if there's a problem with an API call to generate
     *             any of the values of the message
     */
    private void mapToRibMessage(final RibMessage ribMesg,
        final PublisherComponent publisherComponent,
        final RibContext ribContext, final int maxChannelNumber)
        throws RibAPIException {

        LOG.debug(getClass().getName() + ", Mapping from API"
            + " results to RIB message");

        String family = publisherComponent.getMessageFamily();
        ribMesg.setFamily(family);

        String type = publisherComponent.getMessageType();
        ribMesg.setType(type);

        // Each message gets its own ID generated from the adaptor instance, even within one batch.
        ribMesg.setRibmessageID(RibMessageUtil
                .generateRibmessageID(ribContext.getJmsLocation()
                        .getAdaptorInstance()));

        String payload = publisherComponent.getMessageData();
        ribMesg.setMessageData(payload);

        // custom messages are left for another day.
        ribMesg.setCustomFlag("F");

        // The publish date is the time of mapping, not of the later EJB publish.
        ribMesg.setPublishDate(new Date());

        RibMessageRoutingInfo[] routingInfo = publisherComponent
                .getRoutingInfo();
        ribMesg.setRoutingInfo(routingInfo);

        String businessObjectId = publisherComponent.getBusObjID();
        ribMesg.setBusinessObjectId(businessObjectId);

        String bObjectId = ribMesg.getBusinessObjectId();
        // The family and business object ID are read back from the message after being set, so the
        // channel is computed from the values the message carries. The result, between the bounds
        // the distributor uses for maxChannelNumber, becomes the thread value.
        int channelNumber = calculateChannelNumber(ribMesg.getFamily(),
            bObjectId, maxChannelNumber);
        ribMesg.setThreadValue(BigDecimal.valueOf(channelNumber));
        if (LOG.isDebugEnabled()) {
            LOG.debug(getClass().getName()
                + ", Mapped to RIB message " + ribMesg);
            LOG.debug(getClass().getName() + ", RIB message data:\n\n"
                + ribMesg.getMessageData() + "\n\n");
        }
    }

    /**
     * Calculate the current channel number for a message using the load
     * distribution mechanism.
     * 
     * @param family Message family
     * @param bObjectId business object id
     * @param maxChannelNumber number of channels defined for the pub adapters
     * @return the channel number for the message
     */
    private int calculateChannelNumber(final String family, final String bObjectId,
    		final int maxChannelNumber) {
        LoadDistributionManager loadDistributor = LoadDistributionManager
                .getInstance();
        return loadDistributor.calculateChannelNumber(family, bObjectId,
            maxChannelNumber);
    }

    /**
     * Pass the RibMessage objects into the Local EJB Interface to be
     * published.
     * 
     * @param publisher The Local EJB View of the MessagePublisherBean
     * @param ribMessages a list of RibMessage objects to publish to the
     *            outbound topic
     * @param adpInstance The adapter instance publishing these messages
     * @return True when one or more messages were published; false otherwise.
     * @throws Exception a fatal PublishException if publishing fails
     */
    private boolean publishMessages(
        final ApplicationMessagePublisherLocalView publisher,
        final RibMessages ribMessages,
        final AdaptorInstance adpInstance) throws Exception {

        boolean retValue = false;

        // An empty batch makes no EJB call and returns false. This happens when every fetched
        // message went to the hospital or none was returned.
        if (ribMessages.countRibMessage() > 0) {

            try {

                LOG.debug("Calling EJB Publisher.");
                // Send the message
                timingsLogger.debug(TimestampType.B4MSGPUB);
                publisher.publish(ribMessages, adpInstance , false);
                timingsLogger.debug(TimestampType.AFTMSGPUB);
                LOG.debug("Calling EJB Publisher Done.");
                retValue = true;

            } catch (Exception e) {
                String eMsg = "Unable to publish message to JMS and "
                    + "unable to write to error hospital.";
                LOG.error("Unable to publish message to JMS and "
                        + "unable to write to error hospital.", e);
                PublishException mustShutdownException = 
                    new PublishException("Unable to publish message to JMS and "
                            + "unable to write to error hospital.", e);
                // The whole batch is attached as XML, so a caller catching the exception can still
                // see which messages failed.
                mustShutdownException.setRibMessagesXml(ribMessages
                    .toStringXML());
                // Marked fatal because the EJB could neither publish nor hospitalize the batch.
                mustShutdownException.setFatalError(true);
                throw mustShutdownException;
            }
        }

        return retValue;
    }


    /**
     * Test method.
     */
    @Override
    public final String ping(String pingString) {
        LOG.info("ping() was called with input String of: " + pingString);
        return "ping() was called with input String of: " + pingString;
    }
    
    /**
     * Get TimingsLogger by adapter instance.
     * @param adapterInstance the adapter instance
     * @return the TimingsLogger
     */
    private TimingsLogger getTimingsLog(AdaptorInstance adapterInstance) {
    	TimingsLogger localTimingsLogger = null;
    	if (adapterInstance != null) {
    	// The logger name is the adaptor instance's string form, giving one timings log per
    	// adapter instance.
    	String logName = "" + adapterInstance;
    	localTimingsLogger = TimingsLoggerFactory.createTimingsLogger(
    			logName);
    	} else if (LOG != null) {
    		LOG.warn("Unable to create timings correct logger as " 
    				+ "adapterInstance is null.");
    	}
    	return localTimingsLogger;
    }
    
    /**
     * Get the out topic for the given jms location.
     * 
     * @param jmsLocation
     *            the JMS location
     * @return the out topic
     */
    private String getOutTopic(JmsLocation jmsLocation) {
        Node node = RibIntegrationFlowsFactory.getRibIntegrationFlows()
            .getNodeForNodeID(getNodeID(jmsLocation));

        // A missing node is a RuntimeException. In getNextAndPublishMessages it is wrapped into a
        // PublishException by the generic catch.
        if (node == null) {
            String errMsg = "Unable to determine node for adapter "
                + jmsLocation.getAdaptorInstance();
            LOG.error(errMsg);
            throw new RuntimeException(errMsg);
        }

        return node.getOutTopic();
    }

    /**
     * Get the nodeID for the given jms location.
     * 
     * @param jmsLocation
     *            the JMS location
     * @return the node id
     */
    private String getNodeID(JmsLocation jmsLocation) {
        String appName = jmsLocation.getAppName();
        String adaptorClassDef = jmsLocation.getAdaptorInstance()
            .getAdaptorClassDef().toString();
        // For example, app name "app" and adaptor class def "Fam_pub" give the node ID
        // "app.Fam_pub", the key looked up in the integration flows.
        return appName + "." + adaptorClassDef;
    }

}
