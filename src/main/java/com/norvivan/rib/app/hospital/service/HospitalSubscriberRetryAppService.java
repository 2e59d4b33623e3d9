package com.norvivan.rib.app.hospital.service;

import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

import oracle.retail.integration.framework.common.service.RetailService;

/**
 * Subscriber counterpart of HospitalPublisherRetryAppService, with the same two method signatures.
 * The batch of UIDs to retry is passed as a single RibMessages object.
 */
public interface HospitalSubscriberRetryAppService
    extends RetailService
{
    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/"
        + "Rib_Support/src/com/norvivan/rib/app/hospital/service/"
        + "HospitalSubscriberRetryAppService.java,v 1.3 2010/04/30 21:02:56 devuser Exp $";

    /**
     * Retrieves all ribMessage such that RibMessage.publicationPointID
     * matches the publicationPointID of the available publication-subscription
     * and RibMessage.publicationSQTime matches the publicationSQTime. Successfully
     * republished messages have their XXX_EFST_UPD_ID field in XXX_MFQUEUE set to 
     * 'HOSP' and their publication status changed to queued. Messages that fail for 
     * all reasons other than being put back into the hospital will have their 
     * hospital fields updated with the retry error data. Messages sent to the hospital during retry 
     * are not republished (since they are already in the hospital, they are only updated 
     * with the reason code and exception).
     * @return Boolean: True: will archive later, False: will leave in tables
     * 
     * @param publishUIDs RibMessages
     * @throws Exception
     */
    public boolean retryMessagesInHospital(RibMessages publishUIDs)
        throws Exception;
  
    
    /**
     * Remove all message details from hospital and the RIB message tables.
     * @return The number of 0 as they cannot be republished so they are purged
     * from hospital and removed from RIB queue tables.
     * 
     * @throws Exception
     */
    public int garbageCollectHospital()
        throws Exception;
}
