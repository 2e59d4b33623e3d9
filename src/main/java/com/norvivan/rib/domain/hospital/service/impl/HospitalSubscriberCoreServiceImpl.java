/*
 * Runs incoming subscriber message batches through a handler while keeping the hospital table in
 * step. A message is parked in the hospital with reason SUB instead of handled if it is new and
 * has a dependency. A previously hospitalized message is removed after it is handled successfully.
 * When the handler throws, the failure is recorded in instance fields and rethrown; the next
 * doMessage call then inserts the whole batch into the hospital instead of handling it.
 * insertRibMessageIntoHospital and updateMetaDataForRetry attach failures, schedule the next
 * attempt with a linear backoff, and raise an alert once the attempt limit is reached.
 */
package com.norvivan.rib.domain.hospital.service.impl;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.bo.HospitalEntryFactory;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.domain.hospital.service.HospitalSubscriberCoreService;
import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageFailure;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHandler;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.domain.servicecontext.RibServiceContext;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.TimestampType;

import java.util.Date;

/**
 * Hospital Controller object. Used to manage hospitalized db messages
 * for subscription.
 */
public class HospitalSubscriberCoreServiceImpl
		extends HospitalCoreServiceImpl implements HospitalSubscriberCoreService {
	private static final String VERSION_STR =
			"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/impl/HospitalSubscriberCoreServiceImpl.java,v 1.11 2008/03/28 19:45:55 devuser Exp $";

	/**
	 * Set when the handler throws; while it is true, the next doMessage call hospitalizes the
	 * batch instead of handling it.
	 */
	private boolean rollbackRetryInsertLastMessage;
	private Throwable lastMessageException;
	/**
	 * Index within the batch of the message whose handler failed; reset to -1 once the batch has
	 * been hospitalized.
	 */
	private int lastMessageIndex;

	/**
	 * Reset to true at the start of each doMessage call. Once notOkToRemove clears it, it stays
	 * false for the rest of that batch.
	 */
	private boolean okToRemove;

	private static final String MESSAGE_HANDLER_NOT_FOUND_ERROR =
			"To call doMessage(), you must provide a MessageHandler.";
	private static final String MESSAGE_HAS_DEPENDENCY =
			"HospitalController.doMessage()...Message has dependency: ";

    /**
     * Public entry point that supplies the subscriber queue ID from the service context.
     */
    public void doMessage(RibMessages ribMessages, RibMessageHandler ribMessageHandler)
        throws Exception {
        RibServiceContext context = getRibServiceContext();
        doMessage(ribMessages, ribMessageHandler, context.getQueueIdForJmsSubscriber());
    }

	public HospitalSubscriberCoreServiceImpl() {
		this(ReasonCode.SUB);
	}

	/**
	 * Marks the shared service context as a subscriber. The public constructor always passes SUB.
	 */
	private HospitalSubscriberCoreServiceImpl(ReasonCode reasonCode) {
		LOG.debug(VERSION_STR);

		rollbackRetryInsertLastMessage = false;
		RibServiceContext context = getRibServiceContext();

		super.setReasonCode(reasonCode);
		context.setSubscriber(true);

		if (LOG.isDebugEnabled()) {
			LOG.debug("HospitalController()...Created hospital for: " +
					context);
		}
	}

    /**
     * Handles messages in batch order and stops at the first handler exception, so later messages
     * in the batch are not attempted on that call.
     */
    private void doMessage(RibMessages msgs,
			RibMessageHandler ribMessageHandler, String jmsQueueID) throws Exception {

        getTimingsLog().debug(TimestampType.START_HOSP_DOMESSAGE);
		okToRemove = true;

		// A failure recorded by the previous call turns this call into hospital insertion only;
		// the handler is not invoked at all.
		if (checkFlaggedForInsertion(msgs, jmsQueueID)) {
			return;
		}

		if (ribMessageHandler == null) {
			throw new IllegalStateException(MESSAGE_HANDLER_NOT_FOUND_ERROR);
		}

		int numOfMsgs = msgs.countRibMessage();

		for (int i = 0; i < numOfMsgs; i++) {
			RibMessage msg = msgs.getRibMessage(i);
			// Uses the inherited inHospital check; insertRibMessageIntoHospital asks the DAO
			// instead.
			boolean inHospital = inHospital(msg);
			HospitalEntry metaData = getHospitalMetaData(msg, inHospital, jmsQueueID, false);

			// An ignored entry skips this message; later messages in the batch are still handled.
			if (metaData == null) {
				continue;
            }

            metaData.setRibMessage(msg);

            String hospitalID = msg.getHospitalID();

            getTimingsLog().debug(TimestampType.B4HOSP);

            RibServiceContext context = getRibServiceContext();

            // A dependency matters only for messages not yet in the hospital. A hospitalized
            // message with a dependency is still handled.
            boolean hasDependency =
                 getHospitalDao().hasDependency(msg,
                                                context.getLocationName(),
                                                context.getQueueIdForJmsSubscriber(),
                                                "SUB");

            getTimingsLog().debug(TimestampType.AFTHOSP);

            if ( (inHospital == false) && (hasDependency) ) {
				LOG.info(MESSAGE_HAS_DEPENDENCY + msg.getBusinessObjectId());
                metaData.setTopicName(context.getSubscribingTopicName());

				// The message is stored with reason SUB and is not passed to the handler.
				getHospitalDao().addMessageToHospital(msg, ReasonCode.SUB.getName());
				if (LOG.isInfoEnabled()) {
					LOG.info(
						"HospitalController.doMessage()...Message added to hospital (#" +
						msg.getHospitalID() + ")");
				}
			} else {
				try {
					if (LOG.isDebugEnabled()) {
						LOG.debug(
							"HospitalController.doMessage()...Attempting handle message callback: " +
							msg.getRibmessageID());
					}

                    ribMessageHandler.handleMessage(msg);

                    // Remember to remove the message only if
                    // it was in the hospital in the first place
                    if (inHospital &&
                            okToRemove) {
                        // Uses the hospital ID captured before the handler ran, so a change the
                        // handler makes to the message's ID does not affect which row is removed.
                        getHospitalDao().remove(hospitalID);
						if (LOG.isDebugEnabled()) {
							LOG.debug(
								"HospitalController.doMessage()...after message: " +
								hospitalID + " removed from hospital.");
						}
					}

					if (LOG.isDebugEnabled()) {
						LOG.debug(
								"HospitalController.doMessage()...Message successfully handled: " +
								msg.getRibmessageID());
					}

					getTimingsLog().debug(TimestampType.END_HOSP_DOMESSAGE_Y);

                } catch (Exception e) {
                    /** Leave message in a consistent state, indicate an error occurred
                     * and then propagate
                     **/
                    msg.setHospitalID(hospitalID);
                    // Records which message failed and why, for checkFlaggedForInsertion on the
                    // next call, before the exception is rethrown to the caller.
                    rollbackRetryInsertLastMessage = true;
                    lastMessageException = e;
                    lastMessageIndex = i;

					if (LOG.isDebugEnabled()) {
						LOG.debug(
								"HospitalController.doMessage()...Exception handling message: " +
								msg.getBusinessObjectId());
					}
					e.printStackTrace(System.out);

					getTimingsLog().debug(TimestampType.END_HOSP_DOMESSAGE_N);
					throw e;
                }
            } // End Else

        } // End For

    } // doMessage

	/**
	 * Expects the same batch that failed on the previous call, because lastMessageIndex refers to
	 * a position in that batch. Every message in it is inserted, but only the failed one receives
	 * the exception text as a failure record. If an insertion throws, the flag stays set, so the
	 * next call tries the insertion again.
	 */
	private boolean checkFlaggedForInsertion(RibMessages msgs, String jmsQueueID)
			throws Exception {
		if (rollbackRetryInsertLastMessage) {
			try {
				LOG.debug("HospitalController.checkFlaggedForInsertion()...Message had error: " +
						lastMessageException);

				int numOfMsgs = msgs.countRibMessage();
				String exceptionString = null;

				for (int i = 0; i < numOfMsgs; i++) {
					RibMessage msg = msgs.getRibMessage(i);

					if( (i == lastMessageIndex) && (lastMessageException != null) ) {
						exceptionString = lastMessageException.toString();
					} else {
						exceptionString = null;
					}

                    insertRibMessageIntoHospital(msg, exceptionString, jmsQueueID, null);
                }

                rollbackRetryInsertLastMessage = false;
                lastMessageException = null;
                lastMessageIndex = -1;

				return true;
			} catch (Exception x) {
				x.printStackTrace();
				LOG.error(
					"HospitalController had a problem " +
					"inserting error into error hospital:" + x);

				throw x;
			}
		} else {
			return false;
		}
    } // checkFlaggedForInsertion


	/**
	 * A null reason code falls back to this service's own reason code. The data check is skipped,
	 * so entries that are delete-pending or out of attempts are still updated here. Returns false
	 * only when no entry could be obtained.
	 */
	public boolean insertRibMessageIntoHospital(RibMessage msg, String errorString, String jmsQueueID, ReasonCode currentReasonCode)
		throws Exception {

		ReasonCode currentReason;

		if(currentReasonCode == null) {
			currentReason = reasonCode;
		} else {
			currentReason = currentReasonCode;
		}

		String hospitalID = msg.getHospitalID();
		boolean inHospital = getHospitalDao().inHospital(msg);

		HospitalEntry metaData = getHospitalMetaData(msg, inHospital, jmsQueueID, true);

		if (metaData == null) {
			return false;
        }

		// The message is now held in the hospital rather than in the queue, and it will be retried
		// on the subscribing topic.
		metaData.setInQueue(false);
		metaData.setTopicName(getRibServiceContext().getSubscribingTopicName());

		metaData.setRibMessage(msg);

		if (!inHospital) {
			getHospitalDao().addMessageToHospital(msg, currentReason.getName());
		}

		// Read again after the add so the log shows the ID the message now carries.
		hospitalID = msg.getHospitalID();

		LOG.debug("insertRibMessageIntoHospital...after getHospitalID?: " +
				hospitalID);

		if (errorString != null) {
			RibMessageFailure failure = RibMessagesFactory.createRibMessageFailure();
			failure.setDescription(errorString);
			// Clears the stored exception once its text has been turned into a failure record.
			lastMessageException = null;
            failure.setLocation(getRibServiceContext().getLocationName());
			failure.setFailureTime(new Date());

            msg.addFailure(failure);

			// Persists only the failure just appended, which sits at the last index of the
			// message's failure list.
			getHospitalDao().addFailure(msg, (msg.countFailure() - 1));
		}

		updateMetaDataForRetry(
                metaData, msg,
                getRibServiceContext().getSubscribingTopicName(), getAlertPublisher(),
                getHospitalDao());

		return true;
	} // insertRibMessageIntoHospital


	/**
	 * Schedules the next attempt only while attempts remain, then increments the count and saves.
	 * The delay is 1000 × (delay + increment × attemptCount) milliseconds, using the count from
	 * before the increment. For example, with delay 60, increment 30 and attemptCount 2, the next
	 * attempt is 120 seconds away. If the count was already at or above the maximum, the next
	 * attempt time becomes null.
	 */
	private static void updateMetaDataForRetry(HospitalEntry metaData,
											   RibMessage msg,
											   String topicName,
											   AlertPublisher localtAlertPub,
                                               HospitalDao queries)
			throws Exception {
        metaData.setNextAttemptTime
				(( metaData.getAttemptCount() < metaData.getMaxAttempts() ) ?
						new Date(System.currentTimeMillis() + (1000 * (RibProperties.getInstance().getHospitalAttemptDelay() +
                                (RibProperties.getInstance().getHospitalAttemptDelayIncrement() *
                                        metaData.getAttemptCount())))) : null);

        metaData.setAttemptCount((short) (metaData.getAttemptCount() + 1));
        queries.save(metaData);

      // Checked after the increment, so the attempt that reaches the maximum both gets a scheduled
      // time and triggers the alert. For example, with max 3 and a count of 2 beforehand, a time
      // is set, the count becomes 3 and the alert is sent.
      if(metaData.getAttemptCount() >= metaData.getMaxAttempts())
      {
         StringBuffer description = new StringBuffer(
            "Message has exceeded maximum attempt count; retry will stop." +
            "\n   Message: " + msg +
            "\n   Failure history (most recent first):\n");

          // Walks the failure list backwards so the newest failure is listed first.
          for (int n = msg.countFailure() - 1; n >= 0; n--) {
            RibMessageFailure f = msg.getFailure(n);

            description.append("      " +
                f.getFailureTime() + " " + f.getLocation() + " " + f.getDescription() + "\n");
         }

         if (localtAlertPub != null) {
			localtAlertPub.publish(
					new Alert("Message " + msg.getHospitalID() +
						" exceeded max attempt count",
						description.toString()));
			}
		}
	} // updateMetaDataForRetry


	/**
	 * Returns null when the caller should skip the message. That happens when an existing entry is
	 * delete-pending or out of attempts: it is marked as not in queue and saved first. It also
	 * happens when the entry is missing and no alert publisher is set. A missing entry with a
	 * publisher raises an alert and throws instead. A message not yet in the hospital gets a fresh
	 * entry with the configured maximum attempts.
	 */
	private HospitalEntry getHospitalMetaData(RibMessage msg,
			boolean inHospital,
			String jmsQueueID,
			boolean skipDataCheck)
			throws Exception {
		HospitalEntry metaData = null;

        if (inHospital) {
            metaData = msg.getHospitalEntry();

            if (metaData == null) {
                String alertMsg = "Message #" + msg.getHospitalID() +
                        " missing from hospital database";

                if (getAlertPublisher() != null) {
                    getAlertPublisher().publish(
                        new Alert(alertMsg,
                            "Incoming message is marked as being in hospital as message number: " +
                                msg.getHospitalID() +
                                ", but the row is missing from the hospital database. This is a serious internal inconsistency in the hospital, which you will need to resolve manually. There are several known causes for it:\n" +
                                "[1] Somebody manually deleted rows from rib_message. (Don't do that!! Set delete_pending to 1 instead.)\n" +
                                "[2] Somebody set in_queue to 0 while the message was still in the queue, then set delete_pending to 1.\n" +
                                "[3] Retry events for two different schemas with different hospitals are getting mixed up because their JMS Connection Points are pointing to the same IQ Manager. (Open the config for your JMS CP and check the host/port. Is it pointing to the right IQ Manager on the right machine? How about the hospital DB CP?)\n" +
                                "[4] You have renamed the collab or created a new one in such a way as to confuse SeeBeyond's JMS implementation into sending you retry messages from the past.\n" +
                                "In any of these cases, you'll have to manually remove this message from the JMS queue.\n" +
								"Message: " + msg
						)
					);

					throw new IllegalStateException(alertMsg);
				}
			}

			if (!skipDataCheck && metaData != null) {
				boolean ignore = false;

				if (metaData.getDeletePending()) {
					LOG.debug("HospitalController.doMessage()...Message was marked for deletion while in queue: " +
							msg);
					ignore = true;
				}

				if (metaData.getAttemptCount() >= metaData.getMaxAttempts()) {
					LOG.debug("HospitalController.doMessage()...Message's attempt count and/or max attempts were changed while in queue: " +
							msg);
					ignore = true;
				}

				if (ignore) {
					LOG.debug("HospitalController.doMessage()...Ignoring message: " +
							msg);
					metaData.setInQueue(false);
                    getHospitalDao().save(metaData);
					return null;
				}
			}
        } else {
            metaData = HospitalEntryFactory.createHospitalEntry(getRibServiceContext().getLocationName(), jmsQueueID, msg);
            metaData.setMaxAttempts((short) RibProperties.getInstance().getHospitalAttemptMax());
        }

        return metaData;
    }

    /**
     * Lets work done during handleMessage keep a hospitalized message from being removed after a
     * successful handle.
     */
    public void notOkToRemove() {
        okToRemove = false;
    }

	/**
	 * Any exception, including a failed lookup, is printed and turns into a false return; true
	 * means the new reason code was saved.
	 */
	public static boolean updateReasonCode(HospitalDao dao,
			String newReasonCode,
			long messageNum) {
		boolean retValue = false;

		try {
			HospitalEntry hospitalEntry = dao.findHospitalEntryByPrimaryKey(new Long(messageNum));
			hospitalEntry.setReasonCode(newReasonCode);
			dao.save(hospitalEntry);
			retValue = true;
		} catch (Exception se) {
			se.printStackTrace();
		}

		return retValue;
	}
}
