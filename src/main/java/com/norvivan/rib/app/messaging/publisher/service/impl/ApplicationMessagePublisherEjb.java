/*
 * Publishes integration messages to a JMS topic inside a session bean transaction, and falls back
 * to storing them in an error hospital when they cannot be sent. Callers enter through either
 * publish method. The value-object form validates the nodes, picks an adapter instance for the
 * family and builds RibMessage entities carrying a channel number derived from the business object
 * id; both forms then call xaPublish. xaPublish sends messages with unmet dependencies to the
 * hospital, groups the rest by channel and publishes them in channel order as batched XML text
 * messages, writing an audit entry for each batch. Loggers named after the adapter instance are
 * swapped onto the instance fields and the current thread for each call, and released in finally
 * blocks; a JNDI context opened in ejbCreate or ejbActivate must exist before any connection
 * factory lookup.
 */
package com.norvivan.rib.app.messaging.publisher.service.impl;

import com.oracle.retail.rib.event.collector.AdapterEventCollector;
import com.norvivan.rib.app.messaging.flows.service.RibIntegrationFlowsFactory;
import com.norvivan.rib.app.messaging.publisher.service.ApplicationMessagePublisher;
import com.norvivan.rib.app.messaging.publisher.service.ApplicationMessagePublisherLocalView;
import com.norvivan.rib.app.messaging.service.RibMessageVO;
import com.norvivan.rib.binding.exception.PublishException;
import com.norvivan.rib.collab.JMSHospitalController;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.EjbUtil;
import com.norvivan.rib.j2ee.JmsLocation;
import com.norvivan.rib.j2ee.JmsMessageProperties;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.j2ee.PubStatus;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.log.audit.AuditLogger;
import com.norvivan.rib.log.audit.AuditLoggerFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.LoadDistributionManager;
import com.norvivan.rib.util.RibMessageUtil;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.TimestampType;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.xa.XAException;

import oracle.retail.rib.common.exception.RetailBusinessException;
import oracle.retail.rib.common.exception.RetailSystemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Implements methods defined in interface ApplicationMessagePublisher/Local
 * ApplicationMessagePublisher.
 * 
 */
public class ApplicationMessagePublisherEjb implements
		ApplicationMessagePublisher, ApplicationMessagePublisherLocalView,
		SessionBean {

	/**
	 * Written to the debug log each time an instance is constructed.
	 */
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/messaging/publisher/service/impl/ApplicationMessagePublisherEjb.java,v 1.39 2010/05/20 22:21:42 devuser Exp $";

	/**
	 * Not final: each publish call replaces it with a logger named after the adapter instance, and
	 * later log lines from this bean instance keep going there until it is replaced again.
	 */
	private Logger LOG = LoggerFactory.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the container in setSessionContext. Both publish methods call setRollbackOnly on it
	 * when publishing fails, so it must be set before any publish call.
	 */
	private SessionContext sContext;

	/**
	 * Opened by initJndiContext and closed and nulled by cleanup; lookupConnectionFactory reads it
	 * when resolving a factory name.
	 */
	private Context localJndiContext;

	/**
	 * Static, so it is shared by every bean instance. It maps a family name to its publishing
	 * adapter instances, is filled the first time a family is requested, and is not refreshed
	 * anywhere in this class.
	 */
	private static Map<String, List<AdaptorInstance>> cachedAdapterInstancesByFamily;

	/**
	 * Per-instance cache of topic connection factories keyed by JMS server id, so each id is
	 * looked up in JNDI only once per bean instance.
	 */
	private Map<String, TopicConnectionFactory> cachedTopicConnectionFactoryByJmsId;

	private static final String PREFIX_PUBLISHER = "publisher";

	private static final String PREFIX_PERF_PUBLISHER = "";

	/**
	 * Replaced per publish call with a timings logger named after the adapter instance, and
	 * released through TimingsLoggerFactory in the finally blocks.
	 */
	private TimingsLogger timingsLogger;

	private static final String PREFIX_AUDIT_PUBLISHER = "";

	/**
	 * Replaced per publish call with an audit logger named after the adapter instance; every batch
	 * sent to JMS, or written out after a first-batch failure, is recorded through it.
	 */
	private AuditLogger auditLogger;

	/**
	 * The LOG field is initialised before this body runs, so it can log the version string here;
	 * the loggers built here are only defaults until a publish call supplies a family-specific
	 * one.
	 */
	public ApplicationMessagePublisherEjb() {

		LOG.debug(VERSION_STR);
		cachedTopicConnectionFactoryByJmsId = new HashMap<String, TopicConnectionFactory>();
		timingsLogger = TimingsLoggerFactory.getTimingsLogger(this.getClass());
		auditLogger = AuditLoggerFactory.getAuditLogger(this.getClass());

	}

	/**
	 * This method is used to test remote ejb connectivity.
	 * 
	 * @return a String message indicating the connection was successful.
	 */
	@Override
	public String ping(String pingString) {
		// Echoes the input back unchanged, so a remote caller can confirm the round trip; a null
		// input simply appears as "null" in both the log and the reply.
		LOG.info("ping() was called with input String of: " + pingString);
		return "ping() was called with input String of: " + pingString;

	}

	/**
	 * Publishes the given RIB messages for the given adapter instance.
	 * 
	 * @param ribMessages
	 *            RibMessages
	 * @param adapterInstance
	 * @param needToCheckDependency
	 * @throws PublishException
	 *             if the messages could neither be published to JMS nor
	 *             persisted in the RIB error hospital.
	 */
	@Override
	public void publish(RibMessages ribMessages,
			AdaptorInstance adapterInstance, boolean needToCheckDependency)
			throws RetailBusinessException, RetailSystemException,
			PublishException {

		// Rejects a null container, an empty one, or one whose first element is null; elements
		// after the first are not checked here.
		if (null == ribMessages || ribMessages.countRibMessage() < 1
				|| ribMessages.getRibMessage(0) == null) {
			throw new IllegalArgumentException(
					"RibMessage cannot be null for publish call.");

		}

		// Saves the logger name the calling thread had registered in the MDC, so the finally block
		// can restore it rather than clearing it.
		String callerLogName = MDC.get(Slf4jThreadAwareLoggerManager.LogType.SYSTEM.getRoutingKey());
		// These three calls switch the instance loggers to ones named after the adapter instance;
		// a null instance leaves the current loggers in place.
		LOG = getLogForFamily(adapterInstance);
		timingsLogger = getTimingsLogForFamily(adapterInstance);
		auditLogger = getAuditLogForFamily(adapterInstance);

		try {
		// Dependency checking is left to the caller through needToCheckDependency, unlike the
		// value-object form, which always passes true.
		PubStatus status = xaPublish(adapterInstance,
				ribMessages.getRibMessage(), needToCheckDependency);

		LOG.debug("publish()...after XAPublish(msg)");

		if (!status.isSuccess()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("publish()...\nstatus is: " + status.getOutStatus()
						+ "\nmsg is: " + status.getOutMessage()
						+ "\nerror msg is:" + status.getOutErrorMessage()
						+ "\nmsg type is:" + status.getOutMessageType());
			}

			// A failure status means neither JMS nor the hospital took the messages, so the
			// surrounding transaction is marked for rollback before the exception reaches the
			// caller.
			sContext.setRollbackOnly();
			throw new PublishException(ApplicationMessagePublisherEjb.class
					.getName()
					+ " was unable to publish message(s) to JMS,"
					+ " AND was unable to persit it(them) in the RIB error hospital");
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("publish()...\n status is: " + status.getOutStatus()
					+ "\nmsg is: " + status.getOutMessage() + "\nerror msg is:"
					+ status.getOutErrorMessage() + "\nmsg type is:"
					+ status.getOutMessageType());
		}
		} finally {
			// A caller's own logger, such as the GetNext timer's, is put back for the rest of its run.
			if (callerLogName != null)
				Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(callerLogName);
			else
				releaseSafeLog();
			// Released on every exit path, including exceptions, so that per-thread logger state
			// does not leak into the next call running on this thread.
			TimingsLoggerFactory.releaseTimingsLogger();
			AuditLoggerFactory.releaseAuditLogger();
		}
	}

	@Override
	public void publish(RibMessageVO[] msgNodes)
			throws RetailBusinessException, RetailSystemException,
			PublishException {
		// One entity is built per node, and its position matches the node's position in the input.
		// An empty array fails on the msgNodes[0] access below, before any of the validation
		// messages can be produced.
		RibMessage[] msgs = new RibMessage[msgNodes.length];
		// The family of the first node sets the family for the whole call; the loop below rejects
		// any node whose family differs from it.
		String family = msgNodes[0].getFamily();

		// The random pick is used only to name the logger. It throws IllegalArgumentException when
		// no publishing adapter is configured for the family.
		AdaptorInstance adapterInstanceForLog = getRandomAdapterInstance(family);

		String boid = msgNodes[0].getBusinessObjectId();
		LOG = getLogForFamily(adapterInstanceForLog);

		// When the first node has a business object id, the adapter instance is instead chosen by
		// the channel that id maps to. That instance then serves every node in the call and sets
		// the family name each node is given.
		if (boid != null && boid.length() >= 0) {
			adapterInstanceForLog = getSpecificAdapterInstance(family, boid);
			LOG.debug("Fetching adapter instance for all the messages with boid "
					+ boid + ".");
		}

		// The timings and audit loggers follow the chosen instance, whereas LOG was named after
		// the randomly picked one.
		timingsLogger = getTimingsLogForFamily(adapterInstanceForLog);
		auditLogger = getAuditLogForFamily(adapterInstanceForLog);

		LOG.debug("Publish BEGIN.");
		LOG.info("============= BEGIN message publishing for family("
				+ family + ") ======================");
		timingsLogger.debug(TimestampType.STARTPUB);

		// Elapsed time is measured from here to the finally block, so failed calls are timed as
		// well.
		long executionStartTime = System.currentTimeMillis();
		try {
			// Validation and conversion happen in a single pass, so a bad node found partway
			// through throws after earlier nodes were already converted; nothing has been
			// published at that point.
			for (int i = 0; i < msgNodes.length; i++) {
				if (msgNodes[i] == null) {
					String eMsg = "All elements of "
							+ RibMessageVO.class.getName()
							+ " array must be filled in.";
					LOG.error(eMsg);
					throw new RetailBusinessException(eMsg);
				}
				if (msgNodes[i].getFamily() == null) {
					String eMsg = "All " + RibMessageVO.class.getName()
							+ " array must have the family name set.";
					LOG.error(eMsg);
					throw new RetailBusinessException(eMsg);
				}
				if (!msgNodes[i].getFamily().equals(family)) {
					String eMsg = "Message nodes are not of the same family; "
							+ family + " / " + msgNodes[i].getFamily();
					LOG.error(eMsg);
					throw new RetailBusinessException(eMsg);
				}
				// The node's family is overwritten with the family name from the instance's class
				// definition before conversion, so the entity carries the configured name.
				msgNodes[i].setFamily(adapterInstanceForLog
						.getAdaptorClassDef().getFamilyName());
				msgs[i] = createRibMessage(adapterInstanceForLog
						.getAdaptorClassDef(), msgNodes[i]);
			}

			timingsLogger.debug(TimestampType.B4MSGPUB);

			// Always passes true, so hospital dependencies are checked for messages arriving
			// through this entry point.
			PubStatus status = xaPublish(adapterInstanceForLog, msgs, true);

			timingsLogger.debug(TimestampType.AFTMSGPUB);

			LOG.debug("publish()...after XAPublish(msg)");

			if (!status.isSuccess()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("publish()...\nstatus is: "
							+ status.getOutStatus() + "\nmsg is: "
							+ status.getOutMessage() + "\nerror msg is:"
							+ status.getOutErrorMessage() + "\nmsg type is:"
							+ status.getOutMessageType());
				}
				timingsLogger.debug(TimestampType.ENDPUBN);

				// Same rollback rule as the other publish method: a failure status means the
				// messages reached neither JMS nor the hospital.
				sContext.setRollbackOnly();
				throw new PublishException(this.getClass().getName()
						+ " was unable to publish message(s) to JMS,"
						+ " AND was unable to persist the message(s) in the RIB error hospital");
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("publish()...\n status is: " + status.getOutStatus()
						+ "\nmsg is: " + status.getOutMessage()
						+ "\nerror msg is:" + status.getOutErrorMessage()
						+ "\nmsg type is:" + status.getOutMessageType());
			}

			timingsLogger.debug(TimestampType.ENDPUBY);
		} finally {
			LOG.debug("Publish END.");
			LOG.info("============= END message publishing =========================================");
			
			long executionEndTime = System.currentTimeMillis();

			// An execution-time event is collected only while the timings logger has info enabled;
			// the duration is end minus start in milliseconds, for example 1500 minus 1200 gives
			// 300.
			if (timingsLogger.isInfoEnabled()) {

				new AdapterEventCollector().collectExecutionTimeEvent(
						adapterInstanceForLog, (executionEndTime - executionStartTime));
			}
			// Unlike the other publish method, this one clears the thread logger without restoring
			// whatever the caller had registered.
			releaseSafeLog();
			TimingsLoggerFactory.releaseTimingsLogger();
			AuditLoggerFactory.releaseAuditLogger();
		}			

	}

	/**
	 * Create a ribMessage entity from a RibMessageVO. This will also set the
	 * publish channel (thread value) on the RIB message created.
	 * 
	 * @param adaptorClassDef
	 * @param node
	 * @return
	 * @throws RetailBusinessException
	 */
	private RibMessage createRibMessage(AdaptorClassDef adaptorClassDef,
			RibMessageVO node) throws RetailBusinessException {
		// Reads the family that publish has already replaced with the adapter class definition's
		// family name.
		String family = node.getFamily();
		String type = node.getType();
		String payloadXmlStr = node.getPayloadXml();
		String busObjId = node.getBusinessObjectId();
		List<RibMessageVO.RoutingInfoVO> ris = node.getRoutingInfos();

		LOG.debug("publish()...");

		// Family, type and payload are required; a null routing-info list or a null business
		// object id is accepted.
		if (family == null || type == null || payloadXmlStr == null) {
			String eMsg = "Family(" + family + "), type(" + type
					+ ") or payloadXmlStr(" + payloadXmlStr
					+ ") cannot be null.";
			LOG.debug(eMsg);
			throw new RetailBusinessException(eMsg);
		}

		// Routing infos are copied onto the entity only after family, type and payload have been
		// set.
		RibMessage msg = RibMessagesFactory.createRibMessage();
		msg.setFamily(family);
		msg.setType(type);
		msg.setMessageData(payloadXmlStr);

		// This will be fill the ribMessageRoutingInfos collection on the
		// ribMessage
		if (ris != null) {
			convertRoutingInfoVoToRoutingInfoBo(ris, msg);
		}

		// Ids longer than 255 characters are cut to their first 255, for example a 300-character
		// id keeps characters 0 to 254. The channel is then computed from the cut id, so two ids
		// that share their first 255 characters land on the same channel.
		if (busObjId != null && busObjId.length() > 255)
			busObjId = busObjId.substring(0, 255);
		msg.setBusinessObjectId(busObjId);
		// The channel number is stored as the thread value; xaPublish later uses it minus one as
		// an index into its per-channel array.
		int channelNumber = calculateChannelNumber(adaptorClassDef, msg
				.getBusinessObjectId());
		msg.setThreadValue(new BigDecimal(channelNumber));

		return msg;

	}

	private void convertRoutingInfoVoToRoutingInfoBo(
			List<RibMessageVO.RoutingInfoVO> ris, RibMessage msg) {
		// Each value object becomes one routing info entity, added to the message in list order.
		for (RibMessageVO.RoutingInfoVO routingInfoVo : ris) {
			RibMessageRoutingInfo ribMessageRoutingInfo = RibMessagesFactory
					.createRibMessageRoutingInfo();
			ribMessageRoutingInfo.setName(routingInfoVo.getName());
			ribMessageRoutingInfo.setValue(routingInfoVo.getValue());
			// A detail is added only when its name is non-null; its value is copied even when it
			// is null. Detail 1 is always added before detail 2.
			if (routingInfoVo.getDetail1Name() != null) {
				RibMessageRoutingInfoDetail ribMessageRoutingInfoDetail = RibMessagesFactory
						.createRibMessageRoutingInfoDetail();
				ribMessageRoutingInfoDetail.setDtlName(routingInfoVo
						.getDetail1Name());
				ribMessageRoutingInfoDetail.setDtlValue(routingInfoVo
						.getDetail1Value());
				ribMessageRoutingInfo.addDetail(ribMessageRoutingInfoDetail);
			}
			if (routingInfoVo.getDetail2Name() != null) {
				RibMessageRoutingInfoDetail ribMessageRoutingInfoDetail = RibMessagesFactory
						.createRibMessageRoutingInfoDetail();
				ribMessageRoutingInfoDetail.setDtlName(routingInfoVo
						.getDetail2Name());
				ribMessageRoutingInfoDetail.setDtlValue(routingInfoVo
						.getDetail2Value());
				ribMessageRoutingInfo.addDetail(ribMessageRoutingInfoDetail);
			}
			msg.addRoutingInfo(ribMessageRoutingInfo);
		}
	}

	/**
	 * 
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	@Override
	public void ejbActivate() {
		// Passivation closes the JNDI context, so activation has to open a new one before the bean
		// can look up connection factories again.
		System.out.println(this.getClass() + ".ejbActivate()");
		initJndiContext();

	}

	/**
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	@Override
	public void ejbPassivate() {
		// Closes the JNDI context; the cached connection factories stay in their map.
		System.out.println(this.getClass() + ".ejbPassivate()");
		cleanup();

	}

	/**
	 * 
	 * @see javax.ejb.SessionBean#ejbCreate()
	 */
	public void ejbCreate() throws CreateException {
		System.out.println(this.getClass() + ".ejbCreate()");

		// The context opened here is the one lookupConnectionFactory uses, so creation fails with
		// EJBException when it cannot be obtained.
		initJndiContext();

	}

	/**
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	@Override
	public void ejbRemove() {
		System.out.println(this.getClass() + ".ejbRemove()");
		// Clears any logger this instance left registered on the current thread after the JNDI
		// context is closed.
		cleanup();
		releaseSafeLog();
	}

	/**
	 * Set session context
	 */
	@Override
	public void setSessionContext(SessionContext sc) {
		System.out.println(this.getClass() + ".setSessionContext()");
		this.sContext = sc;
	}

	/**
	 * Get the logger named after the adapter instance.
	 * 
	 * @param adapterInstance
	 * @return
	 */
	private Logger getLogForFamily(AdaptorInstance adapterInstance) {
		// The logger name is the adapter instance's string form. A null instance only logs a
		// warning and returns the current LOG unchanged.
		if (adapterInstance != null) {
			String logName = "" + adapterInstance;
			LOG = getSafeLog(logName);
		} else if (LOG != null) {
			LOG.warn("Unable to create correct logger as familyName is null.");
		}
		return LOG;
	}

	/**
	 * Get the timings logger named after the adapter instance.
	 * 
	 * @param adapterInstance
	 * @return
	 */
	private TimingsLogger getTimingsLogForFamily(
			AdaptorInstance adapterInstance) {
		if (adapterInstance != null) {
			String logName = PREFIX_PERF_PUBLISHER + "" + adapterInstance;
			timingsLogger = TimingsLoggerFactory.createTimingsLogger(logName
					.trim());
		} else if (LOG != null) {
			LOG
					.warn("Unable to create correct logger for timings as familyName is null.");
		}
		return timingsLogger;
	}
	
	/**
	 * Get the audit logger named after the adapter instance.
	 * 
	 * @param adapterInstance
	 * @return
	 */
	private AuditLogger getAuditLogForFamily(
			AdaptorInstance adapterInstance) {
		if (adapterInstance != null) {
			String logName = PREFIX_AUDIT_PUBLISHER + "" + adapterInstance;
			auditLogger = AuditLoggerFactory.createAuditLogger(logName
					.trim());
		} else if (LOG != null) {
			LOG
					.warn("Unable to create correct logger for audit as familyName is null.");
		}
		return auditLogger;
	}

	/**
	 * Register the named logger for the current thread and return it.
	 * 
	 * @param name
	 * @return
	 */
	private Logger getSafeLog(String name) {
		// Registers the name for the current thread first, then points the LOG field at the
		// same-named logger, so both stay in step.
		Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(name);
		LOG = LoggerFactory.getLogger(name);
		return LOG;
	}

	private void releaseSafeLog() {
		// Only clears the per-thread registration; the LOG field keeps the last family logger.
		Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
	}

	/**
	 * Look up the XA topic connection factory for the given JMS server id.
	 * 
	 * @param localJmsQueueId
	 * @return
	 */
	private TopicConnectionFactory lookupConnectionFactory(
			String localJmsQueueId) {
		LOG.debug(this.getClass() + ".initialize().");
		// The JNDI name is a fixed prefix with the JMS server id appended directly after it, with
		// no separator.
		String connFact = "java:comp/env/jms/Generic/Topic/XAConnectionFactory"
				+ localJmsQueueId;

		TopicConnectionFactory localTopicConnectionFactory = null;

		try {
			localTopicConnectionFactory = EjbUtil.getInstance()
					.getTopicConnectionFactory(localJndiContext, connFact);
			LOG.debug("after lookup TopicConnectionFactory("
					+ localTopicConnectionFactory + ")");
			return localTopicConnectionFactory;

		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Unable to lookup TopicConnectionFactory(" + connFact
					+ ")", e);
			// A lookup failure is printed, logged and rethrown as an EJBException.
			throw new EJBException(e);
		}

	}

	/**
	 * Called from ejbCreate and ejbActivate; any failure becomes an EJBException, so the container
	 * cannot create or activate the bean without a context.
	 */
	private void initJndiContext() {

		LOG.debug(this.getClass() + ".initJndiContext().");

		try {
			// Initialize context
			localJndiContext = new InitialContext();

		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Unable to get InitialContext.", e);
			throw new EJBException(e);
		}

	}

	/**
	 * Called on passivation and removal. A failure while closing the context is rethrown as an
	 * EJBException, and in that case the field is not nulled.
	 */
	private void cleanup() {

		System.out.println(this.getClass() + ".cleanup().");

		try {
			if (localJndiContext != null) {
				localJndiContext.close();
				localJndiContext = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.getClass() + ".cleanup()...caught Exception: "
					+ e.toString());
			throw new EJBException(e);
		}

	}

	/**
	 * 
	 * @param adapterInstance
	 * @param rmsgs
	 * @param needToCheckDependency
	 * @return
	 * @throws RetailBusinessException
	 * @throws RetailSystemException
	 * @throws PublishException
	 */
	private PubStatus xaPublish(AdaptorInstance adapterInstance,
			RibMessage[] rmsgs, boolean needToCheckDependency)
			throws RetailBusinessException, RetailSystemException,
			PublishException {
		// Stays true until the first batch has been handed to the topic publisher. The catch block
		// relies on it: only while nothing has reached JMS are the messages written to the audit
		// log and moved to the hospital.
		boolean firstBatch = true;

		LOG.debug(this.getClass() + "XAPublish()...");

		// Holds the first message only for the error text below; the loop reassigns it, so after
		// the loop it refers to the last message.
		RibMessage ribMsg = rmsgs[0];

		// Collects messages that passed the dependency check, meaning those meant for JMS; these
		// are what the catch block moves to the hospital.
		List<RibMessage> goodMsgs = new ArrayList<RibMessage>();

		String publishTopic = "";
		String location = "";
		JMSHospitalController hospital = null;
		TopicSession topicSession = null;
		String jmsQueueId = null;
		TopicConnection topicConnection = null;

		try {

			String appName = RibProperties.getInstance().getRibAppName();
			JmsLocation jmsLocation = new JmsLocation(appName, adapterInstance);

			// The topic comes from the integration-flows node whose id is built by getNodeID; a
			// null or empty topic fails before any connection is opened.
			publishTopic = getOutTopic(jmsLocation);
			if (publishTopic == null || publishTopic.equals("")) {
				throw new PublishException(
						"Unable to locate publish Topic from rib-integration-flows.xml"
								+ " for message family(" + ribMsg.getFamily() + ").");
			}

			jmsQueueId = ManagedAdaptersFactory.getInstance().getJmsServerID(
					adapterInstance);
			location = jmsLocation.toString();

			// The hospital is created before any message is examined, because both the dependency
			// check and the failure path need it; the finally block flushes it.
			hospital = new JMSHospitalController(null);
			LOG.debug("XAPublish()...after create JMSHospitalController");

			// Gather messages for that channel
			int maxChannel = ManagedAdaptersFactory.getInstance()
					.getMaxChannelNumber(adapterInstance.getAdaptorClassDef());
			
			// Slots are indexed by channel minus one, so every channel number must fall between 1
			// and maxChannel; for example, with 4 channels, channel 4 goes into slot 3.
			List<RibMessage>[] messagesPerChannelNumber = createMessagesPerChannelNumberArray(maxChannel);
		    for (int i=0; i < rmsgs.length; i++) {
		    	ribMsg = rmsgs[i];
				// Every message is given a new publish date and message id before routing,
				// including those that will go to the hospital.
				ribMsg.setPublishDate(new Date());
				ribMsg.setRibmessageID(RibMessageUtil
						.generateRibmessageID(adapterInstance));
				// Only check dependencies when requested.
				if (needToCheckDependency
						&& hospital.checkDependencies(ribMsg, location,
								jmsQueueId)) {

					// A message that has an outstanding dependency is stored in the hospital
					// instead of being published, and the first failed insert ends the whole call
					// with an error status.
					PubStatus status = addToHospital(hospital, ribMsg, location,
							jmsQueueId, publishTopic,
							"Message(s) sent to hospital, dependency exists.", ribMsg.getThreadValue().intValue());

					if (status.isError()) {
						return status;
					}

				} else {
					// add messages per channel number
					int channelNumber = ribMsg.getThreadValue().intValue();
					// Within a channel, messages keep their input order; publishing walks the
					// channels in ascending order, not in the order the messages arrived.
					List<RibMessage> localMessages = messagesPerChannelNumber[channelNumber
							- 1];
					if (localMessages == null) {
						localMessages = new ArrayList<RibMessage>();
						messagesPerChannelNumber[channelNumber - 1] = localMessages;
					}

					localMessages.add(ribMsg);
					
					goodMsgs.add(ribMsg);
				}
		    }

			// When every message went to the hospital, no JMS connection is opened and the call
			// still reports success.
			if (goodMsgs.isEmpty()) {
				// If there is no good messages, return a success but without
				// message.
				return PubStatus
						.success(
								"No message(s) published to JMS due to Hospital dependencies."
										+ " All message(s) was(were) persisted in the RIB error hospital to be retried.",
								"SUCCESS");
			}

			// A forced-hospital setting raises an exception that the catch block handles like a
			// JMS failure, with firstBatch still true, so every good message is moved to the
			// hospital.
			if (EjbUtil.getInstance().shouldForceToHospital()) {
				LOG.debug("XAPublish()...forcing all messages into hospital");
				throw new PublishException("Message forced to hospital.");
			}// force hospital
			timingsLogger.debug(TimestampType.START_REAL_JMS_PUBLISH_EJB);
			// The factory comes from the per-instance cache keyed by JMS server id, and the JNDI
			// lookup happens only the first time an id is seen.
			topicConnection = getTopicConnectionFactory(jmsQueueId)
					.createTopicConnection();

			if (LOG.isDebugEnabled()) {
				LOG.debug("RIBMessagePublisherEjb.XAPublish()...after create xaTopicConnection");
				LOG.debug("TopicConnection class ("
						+ topicConnection.getClass().getName() + ")\n"
						+ "JMSProviderName("
						+ topicConnection.getMetaData().getJMSProviderName()
						+ ")\n" + ")");

			}

			topicConnection.start();
			LOG.debug("RIBMessagePublisherEjb.XAPublish()...after start TopicConnection");

			// The session is created as transacted, so the JMS provider handles acknowledgement
			// and the mode argument has no effect.
			topicSession = topicConnection.createTopicSession(true,
					Session.AUTO_ACKNOWLEDGE);

			if (LOG.isDebugEnabled()) {
				LOG.debug("XAPublish()...after get topicSession");
				LOG.debug("TopicSession class("
						+ topicSession.getClass().getName() + ")");

			}

			Topic theTopic = topicSession.createTopic(publishTopic);
			if (LOG.isDebugEnabled()) {
				LOG.debug("XAPublish()...after create Topic: " + publishTopic);
				LOG.debug("Topic class(" + theTopic.getClass().getName() + ")");

			}

			TopicPublisher topicPublisher = topicSession
					.createPublisher(theTopic);

			if (LOG.isDebugEnabled()) {
				LOG.debug("XAPublish()...after create TopicPublisher");
				LOG.debug("TopicPublisher class("
						+ topicPublisher.getClass().getName() + ")");

			}
			
			// The batch size is read using the family of the last message from the loop; every
			// message in a call shares one family once publish has normalised them.
			int maxNodesPerMessage = EjbUtil.getInstance()
				.getMaxNodesPerMessages(ribMsg.getFamily());
			// Publish all messages per channel in order
			for (int i=0; i < maxChannel; i++) {
				// Unused slots stay null and are only logged. As an example, 5 messages on channel
				// 2 with a batch size of 2 are sent as three messages holding 2, 2 and 1 nodes.
				List<RibMessage> messages = messagesPerChannelNumber[i];
				int channelNumber = i+1;
				if (messages != null) {
					Iterator<RibMessage> it = messages.iterator();
					while (it.hasNext()) {
						RibMessages ribMsgs = RibMessagesFactory
								.createRibMessages();

						// Each pass of the while loop takes up to maxNodesPerMessage messages from
						// the same channel, so a single JMS message never mixes channels.
						for (int j = 0; j < maxNodesPerMessage
								&& it.hasNext(); j++) {
							ribMsgs.addRibMessage(it.next());
						}
						String msgStringXML = ribMsgs.toStringXML();
						StringBuilder msgXML = new StringBuilder(msgStringXML);
						// Only the first 1000 characters of the XML are logged, for example 1000
						// of a 4000-character batch; the full text is what gets published.
						msgXML = msgXML.delete(Math.min(msgStringXML.length(),
								1000), msgXML.length());
						LOG.info("Trying to publish message \n" + msgXML
								+ "..........\n");
						

						TextMessage message = topicSession.createTextMessage();
						if (LOG.isDebugEnabled()) {
							LOG.debug("TextMessage class("
									+ message.getClass().getName() + ")");

						}
						message.setText(msgStringXML);
						if (LOG.isDebugEnabled()) {
							LOG.debug("After setText call.");
						}
						if (LOG.isDebugEnabled()) {
							LOG.debug("Setting channelNumber("
									+ channelNumber + ").");
						}						

						// Set the RIB JMS message properties on the message.
						JmsMessageProperties jmsMessageProperties = new JmsMessageProperties(
								ribMsgs, channelNumber, adapterInstance,
								publishTopic);
						// Copies the batch's details, its channel number, the adapter instance and
						// the topic onto the message as JMS properties before it is published.
						jmsMessageProperties
								.updateMessageWithRibJmsMessageProperties(message);

						// Finally publish the message
						topicPublisher.publish(message);
						
						// Write to audit log file
						auditLogger.writeAuditEntry(msgStringXML);
						
						if (LOG.isDebugEnabled()) {
							LOG.debug("After JMS publish call.");
						}
						// From this point a later failure no longer moves messages to the
						// hospital, because some batches may already have been sent.
						firstBatch = false;

					}
				} else {
					LOG.info("No messages to publish for channelNumber("
							+ channelNumber + ").");
				}				
			}
			

			if (LOG.isDebugEnabled()) {
				LOG.debug("After publish to Topic(" + publishTopic + ")"
						+ publishTopic + " on jmsQueueId(" + jmsQueueId + ").");
			}			
			
			timingsLogger.debug(TimestampType.END_REAL_JMS_PUBLISH_EJB);

			// Success is reported once every channel slot has been published; the transacted
			// session is not committed anywhere in this method.
			return PubStatus.success(
					"RIBMessagePublisherEjb successfully published "
							+ "message(s) to JMS", "SUCCESS");

		} catch (Exception e) {
			e.printStackTrace();
			if (LOG.isDebugEnabled()) {
				LOG.debug("XAPublish()...caught Exception: " + e.getMessage(), e);
			}

			// XA errors also carry an integer code, which is logged separately from the message
			// text.
			if (e instanceof XAException) {
				// Log the internal XAException
				int xaErrorCode = ((XAException) e).errorCode;
				LOG.error(
						"XAException occured with xa error code(" + xaErrorCode + ")."
								+ " Look at javax.transaction.xa.XAException class"
								+ " to interprete the XA error code.");

			}

			// The hospital rows receive the exception message followed by the full stack trace as
			// their error text.
			StringWriter sw = new StringWriter();
			e.printStackTrace((new PrintWriter(sw)));
			String exceptionString = e.getMessage() + "\n" + sw.toString();
			
			LOG.debug("XAPublish()...Met with an exception... Writing to Audit log.");
			// This runs only while nothing has been published. It writes every input message,
			// including those with dependencies, and sets each one's publish date and message id
			// again, so the hospital rows written next carry the ids assigned here.
			if (firstBatch)
				writeToAuditFile(adapterInstance, rmsgs);
			LOG.debug("XAPublish()... Finished writing to Audit log.");

			// If nothing was published to JMS yet, put the good messages
			// into the hospital.
			if (firstBatch && goodMsgs.size() > 0) {
				PubStatus status = null;

				// insert all good messages into the hospital
				for (Iterator<RibMessage> iter = goodMsgs.iterator(); iter
						.hasNext();) {
					RibMessage localRM = iter.next();
					// The first failed insert returns its error status straight away; otherwise
					// the status of the last insert, which is a success, is returned.
					status = addToHospital(hospital, localRM, location,
							jmsQueueId, publishTopic,
							exceptionString, localRM.getThreadValue().intValue());
					if (status.isError()) {
						return status;
					}
				}
				// return success because at least one ribMessage was written to
				// the hospital
				return status;
			}

			e.printStackTrace();
			LOG.error("Root cause of problem is " + exceptionString);

			String errorMsg = this.getClass()
					+ " was unable to publish message(s) to JMS,"
					+ " and it was unable to persist it(them) in the"
					+ " RIB error hospital.";

			LOG.error(errorMsg, e);
			// Reached once some batches have already been published, or when firstBatch is true
			// but goodMsgs is empty; the caller treats this error status as grounds for rollback.
			return PubStatus.error(exceptionString);
		} finally {
			try {
				
				// The session is closed first, and a failure here is only logged so that the
				// hospital flush and connection close still run.
				if (topicSession != null)
					topicSession.close();
				LOG.debug(this.getClass() + ".XAPublish()...closed topicSession");
			} catch (Exception e) {
				LOG.error("XAPublish()...error closing topicSession", e);
			}

			try {

				// The nested finally closes the connection even when the hospital flush fails.
				// Either failure becomes a PublishException, which overrides any status the try or
				// catch block already returned.
				try {
					if (hospital != null)
						hospital.flush();
				} finally {
					if (topicConnection != null)
						topicConnection.close();
				}

			} catch (Exception e) {
				String errMsg = "XAPublish()...could not close database or topic connection.";
				LOG.error(errMsg, e);
				throw new PublishException(errMsg);
			}
		}
	}

	private List<RibMessage>[] createMessagesPerChannelNumberArray(int maxChannel) {
		// Java cannot create a generic array directly, so a raw List array is created and returned
		// as a typed one; every slot starts out null.
		List<RibMessage>[] messagesPerChannelNumber = new List[maxChannel];
		return messagesPerChannelNumber;
	}

	/**
	 * Persist a message in the RIB error hospital.
	 */
	private PubStatus addToHospital(JMSHospitalController hospital,
			RibMessage ribMsg, String location, String jmsQueueId,
			String publishTopic, String errMsg, int channelNumber) {

		// Always returns a status instead of throwing: success once the row is inserted, or an
		// error that carries the insert exception's text.
		try {
			LOG.debug("XAPublish()...inserting into Hospital");
			hospital.insertRibMessageIntoHospital(ribMsg, location, jmsQueueId,
					publishTopic, errMsg);

			return PubStatus
					.success(
							"RIBMessagePublisherEjb was unable to publish message(s) to JMS,"
									+ " but the message(s) was(were) persisted in the RIB error hospital"
									+ " to be retried.",
							"SUCCESS");

		} catch (Exception he) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("XAPublish()...failed inserting into Hospital, " + he);
			}
			he.printStackTrace();
			return PubStatus
					.error("RIBMessagePublisherEjb was unable to publish message(s) to JMS,"
							+ " and it was unable to persit it in the RIB error hospital."
							+ he.toString());
		}

	}

	/**
	 * 
	 * @param adapterClassDef
	 * @param businessObjectId
	 * @return
	 */
	private int calculateChannelNumber(AdaptorClassDef adapterClassDef,
			String businessObjectId) {
		// The upper bound comes from the adapter class definition; LoadDistributionManager maps
		// the family name and business object id to a channel within that bound.
		int maxChannelNumber = ManagedAdaptersFactory.getInstance()
				.getMaxChannelNumber(adapterClassDef);

		LoadDistributionManager loadDistributor = LoadDistributionManager
				.getInstance();

		return loadDistributor.calculateChannelNumber(adapterClassDef
				.getFamilyName(), businessObjectId, maxChannelNumber);
	}

	/**
	 * 
	 * @param family
	 * @return
	 */
	private AdaptorInstance getRandomAdapterInstance(String family) {
		// The map is created on first use by whichever bean instance asks first, and is then
		// reused across instances through the static field.
		if (cachedAdapterInstancesByFamily == null) {
			cachedAdapterInstancesByFamily = new ConcurrentHashMap<String, List<AdaptorInstance>>();
		}

		List<AdaptorInstance> cachedadaptersList = null;

		// A family's adapter list is fetched from ManagedAdaptersFactory once and then served from
		// the cache; a family that resolves to an empty list is cached as empty.
		if ((cachedadaptersList = cachedAdapterInstancesByFamily.get(family)) == null) {

			cachedadaptersList = ManagedAdaptersFactory.getInstance()
					.getAllPubAdapterInstancesByFamily(family);

			cachedAdapterInstancesByFamily.put(family, cachedadaptersList);
		}
		Random random = new Random();

		// An empty list means the family is not configured. The message names the adapters file
		// derived from the application name, and stays null if the properties cannot be read.
		if (cachedadaptersList.size() <= 0) {
			String eMsg = null;
			try {
				eMsg = "The client sent a family(" + family
						+ ") that is not listed in "
						+ RibProperties.getInstance().getRibAppName()
						+ "-adapters.xml.";
			} catch (IOException e) {
				LOG.error("Unable to obtain RIB properties file ", e);
				e.printStackTrace();
			}

			LOG.error(eMsg);
			throw new IllegalArgumentException(eMsg);
		}

		// Each call picks a uniformly random index, for example 1 of 0 to 2 when three instances
		// are configured.
		int index = random.nextInt(cachedadaptersList.size());
		return cachedadaptersList.get(index);
	}

	/**
	 * Used to get the adapter instance for a specifc family and boid.
	 * 
	 * @param family
	 * @return
	 */
	private AdaptorInstance getSpecificAdapterInstance(String family, String boid) {
		// Shares its cache and its empty-family check with getRandomAdapterInstance.
		if (cachedAdapterInstancesByFamily == null) {
			cachedAdapterInstancesByFamily = new ConcurrentHashMap<String, List<AdaptorInstance>>();
		}

		List<AdaptorInstance> cachedadaptersList = null;

		if ((cachedadaptersList = cachedAdapterInstancesByFamily.get(family)) == null) {

			cachedadaptersList = ManagedAdaptersFactory.getInstance()
					.getAllPubAdapterInstancesByFamily(family);

			cachedAdapterInstancesByFamily.put(family, cachedadaptersList);
		}

		if (cachedadaptersList.size() <= 0) {
			String eMsg = null;
			try {
				eMsg = "The client sent a family(" + family
						+ ") that is not listed in "
						+ RibProperties.getInstance().getRibAppName()
						+ "-adapters.xml.";
			} catch (IOException e) {
				LOG.error("Unable to obtain RIB properties file ", e);
				e.printStackTrace();
			}

			LOG.error(eMsg);
			throw new IllegalArgumentException(eMsg);
		}

		// Every instance of a family is taken to share the first instance's class definition. The
		// channel number minus one is used as the list index, so channel 3 picks the third listed
		// instance.
		int channelno = calculateChannelNumber(cachedadaptersList.get(0)
				.getAdaptorClassDef(), boid);
		return cachedadaptersList.get(channelno - 1);
	}

	/**
	 * Get the nodeId from jmsLocation metadata.
	 * @param jmsLocation
	 * @return
	 */
	private String getNodeID(JmsLocation jmsLocation) {
		String appName = jmsLocation.getAppName();
		String adapterClassDef = jmsLocation.getAdaptorInstance()
				.getAdaptorClassDef().toString();
		// The node id is the application name, a dot, and the class definition's string form; for
		// example, app A with class definition B gives A.B.
		return appName + "." + adapterClassDef;
	}

	/**
	 * Get the topic where message should be published.
	 * @param jmsLocation
	 * @return
	 */
	private String getOutTopic(JmsLocation jmsLocation) {
		// The lookup is keyed by the node id built above, and the node's out topic is returned
		// unchanged.
		return RibIntegrationFlowsFactory.getRibIntegrationFlows()
				.getNodeForNodeID(getNodeID(jmsLocation)).getOutTopic();
	}

	/**
	 * Get the cached JMS topic connection factory for a JMS server id.
	 * @param jmsQueueId
	 * @return
	 */
	private TopicConnectionFactory getTopicConnectionFactory(String jmsQueueId) {
		TopicConnectionFactory localTopicConnectionFactory = null;
		// A miss runs the JNDI lookup, which throws EJBException on failure, so nothing is cached
		// for an id whose lookup failed.
		if ((localTopicConnectionFactory = cachedTopicConnectionFactoryByJmsId
				.get(jmsQueueId)) == null) {
			localTopicConnectionFactory = lookupConnectionFactory(jmsQueueId);

			cachedTopicConnectionFactoryByJmsId.put(jmsQueueId,
					localTopicConnectionFactory);
		}
		return localTopicConnectionFactory;
	}
	
	/**
	 * Writes the messages that could not be published to the audit file.
	 * 
	 * @param adapterInstance
	 * @param rmsgs
	 */
	private void writeToAuditFile(AdaptorInstance adapterInstance,
			RibMessage[] rmsgs) {
		// Gather messages for that channel
		int maxChannel = ManagedAdaptersFactory.getInstance()
				.getMaxChannelNumber(adapterInstance.getAdaptorClassDef());

		// The first message supplies the family used for the batch size, so every message is
		// treated as sharing one family.
		RibMessage ribMsg = rmsgs[0];

		LOG.debug("Writing ribMsg:" + ribMsg + " to Audit logs. Family :"
				+ ribMsg.getFamily());

		int maxNodesPerMessage = EjbUtil.getInstance().getMaxNodesPerMessages(
				ribMsg.getFamily());

		// Uses the same channel grouping and batch sizes as the JMS path in xaPublish, so the
		// audit entries here match the batches that would have been published.
		List<RibMessage>[] messagesPerChannelNumber = createMessagesPerChannelNumberArray(maxChannel);
		for (int i = 0; i < rmsgs.length; i++) {
			ribMsg = rmsgs[i];
			// Overwrites the publish date and message id that xaPublish set earlier in the same
			// call.
			ribMsg.setPublishDate(new Date());
			ribMsg.setRibmessageID(RibMessageUtil
					.generateRibmessageID(adapterInstance));
			int channelNumber = ribMsg.getThreadValue().intValue();
			// As in xaPublish, the thread value must lie between 1 and maxChannel to index the
			// array.
			List<RibMessage> localMessages = messagesPerChannelNumber[channelNumber - 1];
			if (localMessages == null) {
				localMessages = new ArrayList<RibMessage>();
				messagesPerChannelNumber[channelNumber - 1] = localMessages;
			}
			LOG.debug("Writing ribMsg messagePerChannelNumber for:"
					+ (channelNumber - 1));
			localMessages.add(ribMsg);
		}
		// Write all messages per channel in order
		for (int i = 0; i < maxChannel; i++) {
			List<RibMessage> messages = messagesPerChannelNumber[i];
			int channelNumber = i + 1;
			if (messages != null) {
				Iterator<RibMessage> it = messages.iterator();
				while (it.hasNext()) {
					RibMessages ribMsgs = RibMessagesFactory
							.createRibMessages();

					for (int j = 0; j < maxNodesPerMessage && it.hasNext(); j++) {
						ribMsgs.addRibMessage(it.next());
					}
					String msgStringXML = ribMsgs.toStringXML();
					
					LOG.debug("Audit log entry should be :" + msgStringXML);
					// Each batch is written as one audit entry containing its full XML, with no
					// truncation.
					auditLogger.writeAuditEntry(msgStringXML);
					LOG.debug("After writing to audit file.");

				}
			} else {				
				LOG.debug("No messages to write to audit log for channelNumber:"
						+ channelNumber
						+ ").");
			}				
		}
	}

}
