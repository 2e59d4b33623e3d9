package com.norvivan.rib.app.hospital.service;

import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

import oracle.retail.integration.framework.common.service.RetailService;

/**
 * Retry and purge of publisher messages already held in the hospital. The retry returns one
 * boolean for the whole batch of UIDs. garbageCollectHospital reports how many messages it removed
 * from both the hospital and the RIB queue tables.
 */
public interface HospitalPublisherRetryAppService
    extends RetailService
{
    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/"
        + "Rib_Support/src/com/norvivan/rib/app/hospital/service/"
        + "HospitalPublisherRetryAppService.java,v 1.3 2010/04/30 21:02:56 devuser Exp $";

    /**
     * Retries the hospital messages identified by publishUIDs.
     * Successfully republished messages have their XXX_EFST_UPD_ID field in
     * XXX_MFQUEUE set to 'HOSP' and their publication status changed to
     * queued. Messages that fail for all reasons other than being put back
     * into the hospital will have their hospital fields updated with the retry
     * error data. Messages sent to the hospital during retry are not
     * republished (since they are already in the hospital, they are only
     * updated with the reason code and exception).
     * @param publishUIDs
     *            The list of hospital data that uniquely identifies each msg
     *            sent to the hospital.
     * @return The outcome of the retry.
     * @throws Exception
     */
    public boolean retryMessagesInHospital(RibMessages publishUIDs)
        throws Exception;    
    
    /**
     * Remove all message details from hospital and the RIB message tables.
     * @return The number of messages purged from hospital and removed from RIB queue tables.
     * 
     * @throws Exception
     */
    public int garbageCollectHospital()
        throws Exception;
}
