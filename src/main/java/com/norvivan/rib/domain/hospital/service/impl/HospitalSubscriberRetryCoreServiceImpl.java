/*
 * Subscriber retry service that, for each hospital message ready to retry, marks its entry as back
 * in the queue, saves it, and republishes the message through the shared publishMessages path.
 */
package com.norvivan.rib.domain.hospital.service.impl;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.service.HospitalSubscriberRetryCoreService;
import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

public class HospitalSubscriberRetryCoreServiceImpl extends
		//access(package)
		HospitalRetryCommonCoreServiceImpl implements
        HospitalSubscriberRetryCoreService {
	private final static String VERSION_STR =
			"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/impl/HospitalSubscriberRetryCoreServiceImpl.java,v 1.6 2007/08/29 20:06:52 devuser Exp $";

	/**
	 * Fixes the reason code to SUB, which both the retry query and the publish check in retryLogic
	 * rely on.
	 */
	public HospitalSubscriberRetryCoreServiceImpl() {
		super(ReasonCode.SUB);
		LOG.debug(VERSION_STR);
	}

    protected boolean retryLogic(HospitalEntry metaData,
								 RibMessage msg, RibMessages retryMsgs) throws Exception {

        // The in-queue flag is saved before publishing, so the entry is already marked as queued
        // even if publishing fails.
        metaData.setInQueue(true);
        getHospitalDao().save(metaData);
		boolean done = false;

		LOG.debug("Requeueing for retry: " + msg);

        retryMsgs.addRibMessage(msg);

        // Publishes only while the reason code is SUB; otherwise the message is added to the batch
        // but not sent, and false is returned.
        if(getReasonCode() == ReasonCode.SUB) {
			done = publishMessages(retryMsgs, metaData);
		}
		return done;
	}

}
