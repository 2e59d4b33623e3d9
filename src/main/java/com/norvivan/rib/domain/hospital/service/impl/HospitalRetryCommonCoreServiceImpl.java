/*
 * Shared base for hospital retry services that reads the retry batch limit and application name
 * from RibProperties when constructed, then repeatedly asks the hospital DAO for a message ready
 * to retry on the publisher queue and passes it to the subclass's retryLogic. Subclasses can
 * republish through publishMessages, which stamps the batch with thread and location properties
 * before sending it to the entry's topic. garbageCollectHospital separately purges rows the DAO
 * reports as ready for deletion for this queue and reason code.
 */
package com.norvivan.rib.domain.hospital.service.impl;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.formatters.DateFormatter;

import java.util.List;

abstract class HospitalRetryCommonCoreServiceImpl extends HospitalCoreServiceImpl {

    private final static String VERSION_STR =
			"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/impl/HospitalRetryCommonCoreServiceImpl.java,v 1.13 2010/10/22 07:58:07 builduser Exp $";

    /**
     * Upper bound used by the retry loop; the loop may run recordsToProcess + 1 times.
     */
    protected long recordsToProcess;

    protected String appName;


    public final static String MSG_PROP_NAME_RETRYLOCATION = "retryLocation";

    protected static DateFormatter dateFormat = new DateFormatter("yyyy.MM.dd HH:mm:ss.SSS", false);

    /**
     * The reason code is set before properties are read, so it is already in place even if
     * construction then fails with IllegalStateException.
     */
    protected HospitalRetryCommonCoreServiceImpl(ReasonCode reasonCode) {
    	LOG.debug(VERSION_STR);

        String moduleName = null;

		setReasonCode(reasonCode);

		// If reading properties fails, the error is logged and construction fails.
		try {
            RibProperties rprop = RibProperties.getInstance();

			LOG.debug("new HospitaRetryController..." +
					"moduleName: " + moduleName +
					", jmsQueueID: " + getRibServiceContext().getQueueIdForJmsPublisher());

			recordsToProcess = rprop.getNumOfRecordsRetry();
			appName = rprop.getRibAppName();
		} catch (Exception ex) {
			LOG.error("Error creating log file: " + ex.getClass().getName() + ": " + ex.getMessage());
			throw new IllegalStateException("Unable to read retry properties", ex);
		}
	}

	public void setReasonCode(ReasonCode reasonCode) {
		super.setReasonCode(reasonCode);
	}

	/**
	 * Returns only the result of the last retryLogic call, not whether any earlier message in the
	 * run was published.
	 */
	public boolean retryMessagesInHospital(RibMessages retryMsgs) throws Exception {
		RibMessage msg = null;
		HospitalEntry metaData = null;
		boolean workDone = false;

		LOG.debug("Doing retry");
		int retryCount = 0;

        LOG.debug("application name is (" + appName + ").");

		// retryCount is incremented on every pass, even when no message is found, and the test is
		// <=. For example, with recordsToProcess = 2 the counts run 0, 1, 2, giving at most three
		// fetches. The loop stops early as soon as a fetch returns nothing.
		do {
			msg = null;

			LOG.debug("Calling controllerQueries.getReadyToRetry(): " +
					"jmsQueueID " + getRibServiceContext().getQueueIdForJmsPublisher() +
					", reasonCode " + reasonCode+appName);

			// Only the first element of the returned list is used on each pass; any others are
			// left for later passes.
			List<RibMessage> l = getHospitalDao().getReadyToRetryForDefaultRetrier(
					getRibServiceContext().getQueueIdForJmsPublisher(), reasonCode.getName(),20L, appName);
			if (l != null && l.size() > 0) {
			    msg = l.get(0);
			}

			if (msg != null) {
                metaData = msg.getHospitalEntry();

                workDone = retryLogic(metaData, msg, retryMsgs);
				// Empties the shared batch after each message so the next retry does not republish
				// the previous one.
				retryMsgs.clearRibMessage();
			}

			retryCount ++;
		} while ((retryCount <= recordsToProcess) && msg != null);

		LOG.debug("Retry completed, messages retried = " + retryCount);
		return workDone;
	}

    abstract protected boolean retryLogic(HospitalEntry metaData,
										  RibMessage msg, RibMessages retryMsgs) throws Exception;

    /**
     * Returns false and publishes nothing for an empty batch. Otherwise it copies the first
     * message's thread value and the entry's location onto the batch before publishing to the
     * entry's topic.
     */
    protected boolean publishMessages(RibMessages outMsgs, HospitalEntry metaData) {
		boolean workDone = false;

		if (outMsgs.countRibMessage() > 0) {
	        // Grab the thread value of the first message to use as the value for the new RibMessages.
	        RibMessage rm = outMsgs.getRibMessage(0);
			outMsgs.writeProperty("threadValue", String.valueOf(rm.getThreadValue()));

			outMsgs.writeProperty(MSG_PROP_NAME_RETRYLOCATION, metaData.getLocation());
			outMsgs.publish(metaData.getTopicName());

			workDone = true;
		}
		return workDone;
	}

    /**
     * Delegates to the DAO, keyed by the publisher queue ID and the reason code's string form, and
     * returns the number of rows it removed.
     */
    public int garbageCollectHospital() throws Exception {
		int numberOfMessagesGC = 0;

		LOG.debug("Doing garbage collection. tester" + getReasonCode().toString());

		numberOfMessagesGC = getHospitalDao().removeMessagesReadyForDeletetion(
								getRibServiceContext().getQueueIdForJmsPublisher(),
					getReasonCode().toString());

		LOG.debug("Garbage collection completed, number of RibMessage GCed " + numberOfMessagesGC);

		return numberOfMessagesGC;
    }
}
