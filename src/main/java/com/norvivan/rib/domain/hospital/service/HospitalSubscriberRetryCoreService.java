package com.norvivan.rib.domain.hospital.service;

import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * This is a Domain Service for subscriber retry
 * of messages held in the RIB hospital.
 * <p>Title: HospitalSubscriberRetryCoreService</p>
 */
public interface HospitalSubscriberRetryCoreService extends HospitalCoreService {

  /**
     * Version string
     */
  final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/HospitalSubscriberRetryCoreService.java,v 1.2 2004/04/21 14:54:52 cwhite Exp $";

  /**
   * Garbage collection for hospital.
   * 
   * @return count as int
   * @throws Exception exception
   */
  public int garbageCollectHospital() throws Exception;

  /**
   * Retries messages in hospital.
   * 
   * @param ribMessages as RibMessages
   * @return status as boolean
   * @throws Exception exception
   */
  public boolean retryMessagesInHospital(RibMessages ribMessages) throws Exception;
}
