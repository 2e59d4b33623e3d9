/*
 * Runs batches of messages through a hospital, a database store of parked and retried messages
 * reached through a DAO. Each message is handed to a handler unless a dependency parks it in the
 * hospital first. When a handler call throws, the failing index and exception are recorded and the
 * exception is rethrown. The next doMessage call on the same instance then goes through
 * checkFlaggedForInsertion, which inserts that batch into the hospital with failure text instead
 * of handling it. Publishers use checkForPubDependencies and addPubMessageToHospital instead, and
 * updateMetaDataForRetry schedules each retry or raises an alert once the attempts are used up.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.collab.tafr.TafrException;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.HospitalEntryFactory;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHandler;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.TimestampType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HospitalController {
	/**
	 * Logged at debug level by every constructor.
	 */
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/HospitalController.java,v 1.29 2010/04/30 21:02:49 devuser Exp $";
	protected final Logger LOG = LoggerFactory.getLogger(getClass());
	private Location location;
	private RibMessageHandler handler;
	private HospitalDao queries;
	/**
	 * Set when a handler call in doMessage throws; checkFlaggedForInsertion acts on it in the next
	 * pass and clears it only when all inserts succeed.
	 */
	private boolean rollbackRetryInsertLastMessage = false;
	/**
	 * The exception and batch position of the failed message; only that position gets the stack
	 * trace as failure text during the insertion pass.
	 */
	private Throwable lastMessageException = null;
	private int lastMessageIndex;
	/**
	 * Batch positions whose converted messages were all handled in the current pass; cleared at
	 * the start of every pass by checkFlaggedForInsertion.
	 */
	private List<Integer> successfulRemoteServiceCallMessageNodeIndexes = new ArrayList<Integer>();
	private AlertPublisher alertPub;
	private TimingsLogger timingsLogger;
	/**
	 * Default reason for hospital inserts ("SUB" for the subscriber constructor); it is
	 * dereferenced in addPubMessageToHospital, so it must be non-null there.
	 */
	private String reasonCode;

	/**
	 * Reset to true at the start of each doMessage; notOkToRemove clears it so a handled hospital
	 * row is kept rather than removed.
	 */
	private boolean okToRemove;
	/**
	 * Trace: 0 becomes 1 before the inner doMessage, and back to 0 only on normal return; after a
	 * throw isRollbackOnce returns true and sets -1, so a second consecutive failure takes it from
	 * -1 to 0 and isRollbackOnce then returns false.
	 */
	private short shouldRollBack = 0;

	
	/**
	 * <p>Modifies the Dao so that it doesn't keep a reference to the
	 * transaction's database Connection.</p>
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void nullConn() {
		// The DAO comes from a factory in the constructor, so this guards against it being absent.
		if (queries != null) {
			queries.nullConn();
			LOG.debug("HospitalController.nullConn() called");
		}
	}
	/**
	 * @param context					The RIB context supplying location and queue information.
	 * @param handler					The handler that subscribed messages are passed to.
	 */
	public HospitalController(RibContext context, RibMessageHandler handler) {
		// Subscriber form: not a publisher, reason code "SUB".
		this(context, false, handler, "SUB");
	}

	/**
	 * No handler is given, so doMessage throws IllegalStateException unless the pass is an
	 * insertion pass.
	 */
	public HospitalController(RibContext context, boolean isAPublisher, String reasonCode) {
		this(context, isAPublisher, null, reasonCode);
	}

	private HospitalController(RibContext context, boolean isAPublisher, RibMessageHandler handler, String reasonCode){
		
		LOG.debug(VERSION_STR);
		this.reasonCode = reasonCode;
		// Location rejects a null context, so construction fails before the DAO is looked up.
		this.location = new Location(context, isAPublisher);
		this.handler = handler;
		this.alertPub = AlertPublisherFactory.getAlertPublisher();
		LOG.debug("HospitalController()...Created hospital for: " + location);
		
		// The DAO is created without a connection; every public entry point attaches the caller's
		// connection with setConnection before querying.
		queries = (HospitalDao) RetailDomainObjectFactory.getDefaultDomainObject(HospitalDao.class, new Class[] {}, new Object[] {});
	}
	private void log(String message){
		LOG.debug(message);
	}
	
	/**
	 * Post processing is never active.
	 * @return	false
	 */
	public boolean isPostProcessingActive(){
		// Only logged by performCustomPostProcessing; nothing branches on it.
		return false;
	}
	public void doMessage(RibMessages msg, Connection conn) throws Exception {
		// Stays 1 if the inner call throws, which isRollbackOnce later reports.
		shouldRollBack++;
		doMessage(msg, conn, location.getJMSQueueID());
		shouldRollBack = 0;
	}
	/**
	 * 
	 * @param inputMessages
	 * @param conn
	 * @param jmsQueueID
	 * @throws Exception
	 */
	private void doMessage(RibMessages inputMessages, Connection conn, String jmsQueueID) throws Exception {
		// Fetched on every call because performHandlerCall writes timestamps through it.
		timingsLogger = TimingsLoggerFactory.getTimingsLogger(getClass());
		log("HospitalController.doMessage() begin.");
		// Must come before any DAO call, including those inside checkFlaggedForInsertion.
		queries.setConnection(conn);
		okToRemove = true;		
		
		// After a failed previous pass, this whole batch is written to the hospital with failure
		// data instead of being handled.
		if (checkFlaggedForInsertion(inputMessages, jmsQueueID)) {
			log("HospitalController.doMessage() checkFlaggedForInsertion returned true.");
			return;
		}
		// Checked after the insertion pass so a handler-less instance can still record failures.
		if (handler==null) 
			throw new IllegalStateException(
				"To call doMessage(), you must provide a MessageHandler " +
				"in the HospitalController constructor."
			);
		
		int numOfMsgs = inputMessages.countRibMessage();
		for (int i = 0; i < numOfMsgs; i++) {
		
			RibMessage preTafrMessage = inputMessages.getRibMessage(i);

			// Decides whether metadata is loaded from the database or built in memory.
			boolean inHospital = queries.inHospital(preTafrMessage);
			log("HospitalController.doMessage() inHospital = "+inHospital);
			// With skipDataCheck false, an entry that is delete-pending or out of attempts comes
			// back as null.
			HospitalEntry metaData = getHospitalMetaData(preTafrMessage, inHospital, jmsQueueID, false); 

			// A null entry means the stored entry was marked out of queue. This message is skipped
			// and the rest of the batch is still handled.
			if (null == metaData) continue;
			// A stored entry carrying its own message replaces the incoming one, keeping the
			// incoming hospital ID if set, and the batch slot is updated so a later insertion pass
			// sees the stored version.
			if (null == metaData.getRibMessage()) {
				metaData.setRibMessage(preTafrMessage);
			} else {
				String hospId = preTafrMessage.getHospitalID();
				preTafrMessage = metaData.getRibMessage();
				if (null != hospId) {
					log("HospitalController.doMessage() setting hospitalId to "+hospId);
					preTafrMessage.setHospitalID(hospId);
				}
				inputMessages.setRibMessage(i,preTafrMessage);
			}

			// Captured before handling so the catch block can restore it and the removal uses the
			// pre-handling value.
			String hospitalID = preTafrMessage.getHospitalID();
						
			// True means the message was just parked in the hospital, so it is not handled in this
			// pass.
			if (!dependencyCheck(preTafrMessage, inHospital, metaData)) {
				try {
					if (LOG.isDebugEnabled()) { LOG.debug("HospitalController.doMessage()...Attempting handle message callback: " + preTafrMessage.getRibmessageID()); }
					
					// As shown, convertMessages wraps the single message, so the drop branch
					// applies only if the resulting collection reports zero messages.
					RibMessages convertedMessages = convertMessages(preTafrMessage);
					int numOfConvertedMsgs = convertedMessages.countRibMessage();
					
					if (numOfConvertedMsgs == 0) {
						if (LOG.isDebugEnabled()) LOG.debug("HospitalController.doMessage() message dropped by Tafr: " + preTafrMessage.getRibmessageID());
					} else {
						for (int j = 0; j < numOfConvertedMsgs; j++) {
							RibMessage convertedMessage = convertedMessages.getRibMessage(j);
							performHandlerCall(convertedMessage);
							performCustomPostProcessing(convertedMessage);
						}
						
						// Recorded only after every converted message was handled; the insertion
						// pass uses it to skip messages for some destination app types.
						successfulRemoteServiceCallMessageNodeIndexes.add(i);
						performHospitalRemove(inHospital, hospitalID);
						
						if (LOG.isInfoEnabled()) LOG.info("HospitalController.doMessage()...Message successfully handled: " + preTafrMessage.getRibmessageID());
					}
				}				
				catch (Exception e) {
					if (null != hospitalID) preTafrMessage.setHospitalID(hospitalID);
					// The flag, exception and index are recorded before rethrowing; earlier
					// successful positions remain in the list for the insertion pass.
					rollbackRetryInsertLastMessage = true;
					lastMessageException = e;
					lastMessageIndex = i;
					if (LOG.isInfoEnabled()) LOG.info("HospitalController.doMessage()...Exception handling message: " + preTafrMessage.getBusinessObjectId() + ":");
					LOG.debug("Exception thrown in HospitalController.doMessage() ", e);
					e.printStackTrace(System.out);
					throw e;
				}
			}
		}//for(int i=0; i<numOfMsgs; i++)
		log("HospitalController.doMessage() end.");
		
	}
	/**
	 * Returns a new collection holding just the given message.
	 */
	private RibMessages convertMessages(RibMessage preTafrMessage) throws TafrException {
		RibMessages messagesToConvert = RibMessagesFactory.createRibMessages(); 
		messagesToConvert.addRibMessage(preTafrMessage);
		
		return messagesToConvert;
	}

	private boolean dependencyCheck(RibMessage preTafrMessage, boolean inHospital, HospitalEntry metaData) {
		// The query always uses reason "SUB", whatever this instance's reason code is.
		boolean hasDependency = queries.hasDependency(preTafrMessage, location.getName(), location.getJMSQueueID(), "SUB");
		// Only a message not yet in the hospital is parked; one already in the hospital is handled
		// even when a dependency exists.
		if ((!inHospital) && hasDependency) {
			if (LOG.isInfoEnabled()) LOG.info("HospitalController.doMessage()...Message has dependency: " + preTafrMessage.getRibmessageID());
			metaData.setTopicName(location.getTopicName());
			queries.addMessageToHospital(preTafrMessage,"SUB");
			if (LOG.isDebugEnabled()) LOG.debug("HospitalController.doMessage()...Message added to hospital (#" + preTafrMessage.getHospitalID() +")");
			return true;
		}
		return false;
	}
	
	private void performHospitalRemove(boolean inHospital, String hospitalID) {
		log("HospitalController.doMessage() inHospital("+inHospital+") and okToRemove("+okToRemove+").");
		// Both the message's origin in the hospital and permission to remove are required.
		if (inHospital && okToRemove) {
			queries.remove(hospitalID);
			if(LOG.isDebugEnabled()) LOG.debug("HospitalController.doMessage()...after message: "+hospitalID+" removed from hospital.");
		}
	}
	
	private void performHandlerCall(RibMessage convertedMessage) throws Exception {
		// Timestamps bracket the handler call so its duration shows in the timings log.
		timingsLogger.debug(TimestampType.B4_SUBSCRIBE_EJB_CALL);
		handler.handleMessage(convertedMessage);
		timingsLogger.debug(TimestampType.AFT_SUBSCRIBE_EJB_CALL);
		log("HospitalController.doMessage() handling message "+convertedMessage.getRibmessageID()+" successful.");
	}
	
	private void performCustomPostProcessing(RibMessage convertedMessage) throws Exception {
		log("HospitalController.doMessage() post processing isActive = "+isPostProcessingActive());
	}
	
	/**
	 * new Long throws NumberFormatException when the hospital ID is null or not numeric.
	 */
	private HospitalEntry getHospitalMetaData(RibMessage msg){
	
		HospitalEntry localHospitalEntry = 
			queries.findHospitalEntryByPrimaryKey(new Long(msg.getHospitalID()));
		
		return localHospitalEntry;
	}
	
	/**
	 * Gets HospitalEntry for a RibMessage. If the RibMessage
	 * is out of date (meaning it's been set for deletion or has
	 * reached its maximum attempt count), it is marked as no longer
	 * in queue and this returns null.
	 * 
	 * @param msg
	 * @param inHospital
	 * @param jmsQueueID
	 * @param skipDataCheck
	 * @return the HospitalEntry
	 * @throws Exception
	 */
	public HospitalEntry getHospitalMetaData(RibMessage msg, boolean inHospital, String jmsQueueID, boolean skipDataCheck) throws Exception{
		log("HospitalController.getHospitalMetaData() begin.");
		log("HospitalController.getHospitalMetaData() inHospital = "+inHospital);
		HospitalEntry metaData;
		if (inHospital) {
			
			metaData = getHospitalMetaData(msg);
			
			// This throw happens outside doMessage's try block, so no failure flag is set and the
			// next pass handles its batch normally.
			if (null==metaData) {
				String alertMsg = "Message #" + msg.getHospitalID()+ " missing from hospital database";
				if ( alertPub != null ) {
					alertPub.publish(
						new Alert(
							alertMsg,
							"Incoming message is marked as being in hospital " +
							"as message number: " + msg.getHospitalID() + ", but the row is " +
							"missing from the hospital database. This is a serious internal inconsistency in the " +
							"hospital, which you will need to resolve manually. There are several known causes for it:\n" +
							"[1] Somebody manually deleted rows from rib_message. (Don't do that!! Set delete_pending to 1 instead.)\n" +
							"[2] Somebody set in_queue to 0 while the message was still in the queue, then set delete_pending to 1.\n" +
							"[3] Retry events for two different schemas with different hospitals are getting mixed up because " +
							"their JMS Connection Points are pointing to the same IQ Manager. (Open the config for your JMS CP " +
							"and check the host/port. Is it pointing to the right IQ Manager on the right machine? How about " +
							"the hospital DB CP?)\n" +
							"[4] You have renamed the collab or created a new one in such a way as to confuse SeeBeyond's " +
							"JMS implementation into sending you retry messages from the past.\n" +
							"In any of these cases, you'll have to manually remove this message from the JMS queue.\n" +
							"Message: " + msg
						)
					);
				}
				throw new IllegalStateException(alertMsg);
			}

			// insertRibMessageIntoHospital passes true so failures are still recorded for deleted
			// or exhausted entries.
			if (!skipDataCheck) {
				boolean ignore = false;
				
				if (metaData.getDeletePending()) {
					if (LOG.isWarnEnabled()) LOG.warn("HospitalController.doMessage()...Message was marked for deletion while in queue: " + msg);
					ignore = true;
				}
				
				// For example, attemptCount 5 with maxAttempts 5 marks the message to be ignored.
				if (metaData.getAttemptCount() >= metaData.getMaxAttempts()) {
					if (LOG.isWarnEnabled()) LOG.warn("HospitalController.doMessage()...Message's attempt count and/or max attempts were changed while in queue: " + msg);
					ignore = true;
			  }
				
				// The entry is taken out of the queue and saved, and null tells every caller to
				// skip the message.
				if (ignore) { 
					if (LOG.isWarnEnabled()) LOG.warn("HospitalController.doMessage()...Ignoring message: " + msg);
					metaData.setInQueue(false);
					queries.save(metaData);
					log("HospitalController.getHospitalMetaData() setting inQueue to false.");
					log("HospitalController.getHospitalMetaData() end.");
					return null;
				}
			}
		} else {
			log("HospitalController.getHospitalMetaData() new HospitalEntry created in memory.");
			// The in-memory entry gets its attempt limit from properties; it is not saved here.
			metaData = HospitalEntryFactory.createHospitalEntry(location.getName(), jmsQueueID,msg);
			metaData.setTopicName(location.getTopicName());
			metaData.setMaxAttempts((short) RibProperties.getInstance().getHospitalAttemptMax());
		}
		log("HospitalController.getHospitalMetaData() end.");
		return metaData;
	}
	
	/**
	 * Checks any arbitrary [family, businessObjectId] for a dependency
	 * in the hospital.
	 * 
	 * @param busObjID supplies the business object id string
	 * @return true if a dependency exists
	 * @see #checkForPubDependencies(RibMessage, Connection, String)
	 * @deprecated use checkForPubDependencies(RibMessage, Connection, String).
	 */
	@Deprecated
	public boolean checkForPubDependencies(String family,BusinessObjectIDHelper busObjID, Connection conn, String reasonCode) throws SQLException{
		// Deprecated form; it brackets the query with hospital timestamps, unlike the newer
		// overload.
		timingsLogger =  TimingsLoggerFactory.getTimingsLogger(getClass());
		timingsLogger.debug(TimestampType.B4HOSP);
		queries.setConnection(conn);
		boolean hasDependency = queries.hasDependency(
			family, 
			busObjID.getIdStr(),
			location.getName(),
			location.getJMSQueueID(),
			reasonCode);
		timingsLogger.debug(TimestampType.AFTHOSP);
		return hasDependency;
	}
	/**
	 * Will call queries.hasDependency with the full complement 
	 * of five arguments to hasDependency.
	 * 
	 * @param ribMsg
	 * @param conn
	 * @param reasonCode
	 * @return true if a dependency exists
	 * @throws SQLException
	 */
	public boolean checkForPubDependencies(RibMessage ribMsg, Connection conn, String reasonCode) throws SQLException{
		// The logger is refreshed here but no timestamps are written.
		timingsLogger =  TimingsLoggerFactory.getTimingsLogger(getClass());
		queries.setConnection(conn);
		boolean hasDependency = queries.hasDependency(
			ribMsg.getFamily(), 
			ribMsg.getBusinessObjectId(),
			location.getName(),
			location.getJMSQueueID(),
			reasonCode
		);
		return hasDependency;
	}
	
	/**
	 * If errorMsg is null and the reason code is "S", the message is added
	 * to the hospital and its metadata is saved. Otherwise the message is
	 * inserted as a failure through {@link #insertRibMessageIntoHospital}.
	 * 
	 * @param ribMsg
	 * @param errorMsg
	 * @param conn
	 * @param jmsQueueID
	 * @throws Exception
	 */
	public void addPubMessageToHospital(RibMessage ribMsg, String errorMsg, Connection conn, String jmsQueueID) throws Exception {
		log("HospitalController.addPubMessageToHospital() begin.");
		queries.setConnection(conn);
		
		// Only a reason code of "S" without an error takes this path; a null metaData means the
		// stored entry was taken out of the queue, so nothing is added.
		if (errorMsg==null && reasonCode.equals("S")) {
			HospitalEntry metaData = getHospitalMetaData(ribMsg,queries.inHospital(ribMsg),jmsQueueID,false);
			if (null == metaData) {
				log("HospitalController.addPubMessageToHospital() end.");
				return;
			}
						
			if (LOG.isDebugEnabled()) LOG.debug("HospitalController.addPubMessageToHospital()...Message has dependency: " + ribMsg);
			
			// The message is added before the metadata is saved.
			queries.addMessageToHospital(ribMsg,reasonCode);
			queries.save(metaData);
			
			if(LOG.isDebugEnabled()) LOG.debug("HospitalController.addPubMessageToHospital()...Message added to hospital (#" + ribMsg.getHospitalID() +")");
		} else {
			// A null reason here makes the insert fall back to this instance's reason code.
			insertRibMessageIntoHospital(ribMsg, errorMsg, jmsQueueID, null);
			
		}
		log("HospitalController.addPubMessageToHospital() end.");
	}
	
	/**
	 * Passes in location.jmsQueueID.
	 * 
	 */
	public boolean checkFlaggedForInsertion(RibMessages msgs) throws Exception {
		return checkFlaggedForInsertion(msgs, location.getJMSQueueID());
	}
	public boolean checkFlaggedForInsertion(RibMessages msgs, String jmsQueueID) throws Exception {
		log("HospitalController.checkFlaggedForInsertion() begin.");
		// Runs only after a failed doMessage on this instance.
		if (rollbackRetryInsertLastMessage) {
			try {
				LOG.debug("HospitalController.checkFlaggedForInsertion()...Message had error: " + lastMessageException);
				
				int numOfMsgs = msgs.countRibMessage();
				String exceptionString = null;
				for (int i=0; i<numOfMsgs; i++) {
					RibMessage msg = msgs.getRibMessage(i);
				
					// Only the failed position carries a stack trace; other positions are inserted
					// with no error, so they get retry metadata but no failure row.
					if (i==lastMessageIndex) {
						if (lastMessageException==null) {
							exceptionString = null;
						} else {
							StringWriter sw = new StringWriter();
							lastMessageException.printStackTrace(new PrintWriter(sw));
							exceptionString = sw.toString();				
						}
					} else {
						exceptionString = null;
					}
					
					LOG.debug("Checking if Message index(" + i + ") is in collection(" + successfulRemoteServiceCallMessageNodeIndexes + ") result(" + successfulRemoteServiceCallMessageNodeIndexes.contains(i) + ").");
					
					// Successful positions are skipped only when the destination app type is none
					// of the three listed. For example, with "plsql-app", where position 0
					// succeeded and position 1 failed, both are inserted; with any other type only
					// position 1 and the later, unreached positions are.
					if (!(RibProperties.getInstance().getDestinationAppType().equals("plsql-app") || 
							RibProperties.getInstance().getDestinationAppType().equals("javaee-app") || 
							RibProperties.getInstance().getDestinationAppType().equals("tafr-app")) && successfulRemoteServiceCallMessageNodeIndexes.contains(i)) {
						LOG.debug("Message index(" + i + ") was successfully processed before so ignoring the message.");
					} else {
						// The insert may return the stored message, which replaces the batch slot.
						msg = insertRibMessageIntoHospital(msg, exceptionString, jmsQueueID, null);
						msgs.setRibMessage(i, msg);
					}
				}
				
				// State is reset only after every insert succeeded.
				rollbackRetryInsertLastMessage = false;
				lastMessageException = null;
				lastMessageIndex = -1;
				
				LOG.debug("Clearing previous failed remote call indexes from collection(" + successfulRemoteServiceCallMessageNodeIndexes + ").");
				successfulRemoteServiceCallMessageNodeIndexes.clear();
				
				log("HospitalController.checkFlaggedForInsertion() returning true.");
				log("HospitalController.checkFlaggedForInsertion() end.");
				return true;
			} catch (Exception x) {
				x.printStackTrace();
				LOG.error("HospitalController had a problem inserting error into error hospital:" + x.getMessage(), x);
				throw x;
			}
		} else {
			// No pending failure, so the list starts empty for the new pass.
			LOG.debug("Clearing previous successful remote call indexes from collection(" + successfulRemoteServiceCallMessageNodeIndexes + ").");
			successfulRemoteServiceCallMessageNodeIndexes.clear();
			log("HospitalController.checkFlaggedForInsertion() returning false");
			log("HospitalController.checkFlaggedForInsertion() end.");
			return false;
		}
		
	}
	
	/**
	 * Uses this location's queue and discards the returned message.
	 */
	public void insertRibMessageIntoHospital(RibMessage msg, String errorString, String reasonCode) throws SQLException, ParseException, Exception {
		String jmsQueueID = location.getJMSQueueID();
		insertRibMessageIntoHospital(msg, errorString, jmsQueueID, reasonCode);
	}
	
	public RibMessage insertRibMessageIntoHospital(RibMessage msg, String errorString, String jmsQueueID, String currentReasonCode) throws SQLException, ParseException, Exception {
		log("HospitalController.insertRibMessageIntoHospital() begin.");
		String currentReason;
		// A null or empty reason falls back to this instance's reason code.
		if (currentReasonCode==null || currentReasonCode.equals("")) {
			currentReason = this.reasonCode;
		} else {
			currentReason = currentReasonCode;
		}
		
		String hospitalID = msg.getHospitalID();
		boolean inHospital = queries.inHospital(msg);
		// skipDataCheck is true, so exhausted or deleted entries still get their failure recorded.
		HospitalEntry metaData = getHospitalMetaData(msg, inHospital, jmsQueueID, true);
		if (null==metaData) {
			log("HospitalController.insertRibMessageIntoHospital() end.");
			return msg;
		}
		
		metaData.setInQueue(false);
		metaData.setTopicName(location.getTopicName());
		// Same merge as in doMessage, except that the message and entry are linked to each other;
		// if the incoming hospital ID is null, the stored message is used unlinked.
		if (null==metaData.getRibMessage()) {
			log("meta.getRibMessage() was null. Setting msg in metaData.");
			metaData.setRibMessage(msg);
			msg.setHospitalEntry(metaData);
		} else {
			log("metaData.getRibMessage() was not null. And hospId:"+msg.getHospitalID());
			String hospId = msg.getHospitalID();
			 msg=metaData.getRibMessage();
			if (null!=hospId) {
				msg.setHospitalID(hospId);
				metaData.setRibMessage(msg);
				msg.setHospitalEntry(metaData);
			}
		}
		// A row is added only for a message not already in the hospital.
		if (!inHospital) queries.addMessageToHospital(msg,currentReason);
			
		// Re-read after the insert so the logged value is what the DAO left on the message.
		hospitalID = msg.getHospitalID();
		if(LOG.isDebugEnabled()) LOG.debug("insertRibMessageIntoHospital...after getHospitalID?: "+hospitalID);
		
		if (errorString != null) {
			RibMessageFailure failure = RibMessagesFactory.createRibMessageFailure();
			// Truncated so its UTF-8 encoding fits in 4000 bytes.
			failure.setDescription(HospitalControllerHelper.truncateUTF8Str(errorString, 4000));
			lastMessageException=null;
			
			failure.setLocation(location.getName());
			failure.setFailureTime(new Date());
			msg.addFailure(failure);
			log("HospitalController.insertRibMessageIntoHospital() adding failure "+failure.getDescription());
			// The failure just appended sits at the last index, countFailure() minus 1.
			queries.addFailure(msg,msg.countFailure()-1);
			
		}
		
		updateMetaDataForRetry(metaData, msg, location.getTopicName(), alertPub, queries);
		log("HospitalController.insertRibMessageIntoHospital() end.");
		return msg;
	}
	
	public static void updateMetaDataForRetry(HospitalEntry metaData, RibMessage msg, String topicName, AlertPublisher alertPub, HospitalDao queries) throws Exception {
		
		// The delay is computed in seconds from the count before it is incremented. For example,
		// with delay 60, increment 30, attemptCount 2 and max 5, the result is 60+30*2=120
		// seconds, so now plus 120000 ms; with count at or above max it is null.
		metaData.setNextAttemptTime(metaData.getAttemptCount() < metaData.getMaxAttempts()
				? new Date(System.currentTimeMillis() + 1000*(RibProperties.getInstance().getHospitalAttemptDelay() + RibProperties.getInstance().getHospitalAttemptDelayIncrement()*metaData.getAttemptCount()))
				: null);
		
		// Incremented after the time is computed and then saved. With max 3, the step from 2 to 3
		// keeps a next time (2<3) and also triggers the alert below.
		metaData.setAttemptCount((short)(metaData.getAttemptCount() + (short)1));
		queries.save(metaData);
		if (metaData.getAttemptCount() >= metaData.getMaxAttempts()) {
			StringBuffer description = new StringBuffer(
				"Message has exceeded maximum attempt count; retry will stop.\n" +
				"   Message: " + msg + "\n" +
				"   Failure history (most recent first):\n"
			);
			// Walks failures from the last index down, which matches "most recent first" when
			// failures are appended in order, as insertRibMessageIntoHospital does.
			for (int n=msg.countFailure()-1; n>=0; n--) {
				RibMessageFailure f = msg.getFailure(n);
				description.append(
					"      " + f.getFailureTime() +
					" " + f.getLocation() + " " +
					f.getDescription() + "\n"
				);
			}
			if ( alertPub != null )	alertPub.publish(
				new Alert(
					"Message " + msg.getHospitalID() + " exceeded max attempt count",
					description.toString()
				)
			);
		}
	}
	
	public String getLocationString(){
		return location.toString();
	}
	
	
	/**
	 * Keeps handled hospital rows from being removed for the rest of the current doMessage pass.
	 */
	public void notOkToRemove(){
		okToRemove = false;
	}
	/**
	 * Sets the reason code of the hospital entry with the given message number
	 * and saves it.
	 * 
	 * @param newReasonCode
	 * @param messageNum
	 * @return true if the entry was saved, false if any error occurred
	 */
	public boolean updateReasonCode(String newReasonCode, String messageNum) {
		// Any exception gives false, including a NumberFormatException from the key or a missing
		// entry.
		boolean retValue = false;
		try{
		HospitalEntry hospitalEntry = 
			queries.findHospitalEntryByPrimaryKey(new Long(messageNum));
		hospitalEntry.setReasonCode(newReasonCode);
		queries.save(hospitalEntry);
		retValue = true;
		}
		catch (Exception se) {
    		se.printStackTrace();
    	}
		return retValue;
	}
	public void flush(){
		queries.flush();
	}
	
	/** 
     * @return true if shouldRollBack==1,  false otherwise
     */
    public boolean isRollbackOnce() {
    	// Reports true only once per failed pass; otherwise it resets the counter to 0.
    	if (shouldRollBack == 1) {
    		shouldRollBack = -1;
    		return true;
    	}
    	else {
    		shouldRollBack = 0;
    		return false;
    	}
    }
        
	/**
	 * Holds the location name and a queue ID fixed at construction by role, while the topic name
	 * is read from the context on each call.
	 */
	private class Location {
		
		private RibContext context;
		private String name; 
		private String jmsQueueID;
		private boolean isAPublisher;
			
		public Location(RibContext context, boolean isAPublisher) {
			if (context == null) {
				throw new IllegalArgumentException(
				"The \"context\" argument to the constructor of the HospitalController.Location class cannot be null.");
			}
			this.context = context;
			this.name = context.getLocationName();
			this.isAPublisher = isAPublisher;
			// Publishers use the publisher queue and subscribers the subscriber queue; this never
			// changes afterwards.
			if (isAPublisher) {
				this.jmsQueueID = context.getQueueIdForJmsPublisher();
			} else {
				this.jmsQueueID = context.getQueueIdForJmsSubscriber();
			}
		}
		
		public String getJMSQueueID() {
			return jmsQueueID;
		}
		
		public String getName() {
			return name;
		}
		
		public String getTopicName() {
			if (isAPublisher) {
				return context.getPublishingTopicName();
			}
			return context.getSubscribingTopicName();
		}
		
		public String getSubModuleName() {
			return context.getSubModuleName();
		}

		public RibContext getRibContext() {
			return context;
		}
						
		@Override
		public String toString() {
			return "Name = \"" + this.name + ", JMS Queue ID = \"" + this.jmsQueueID + "\"";
		}
	
	}
}
