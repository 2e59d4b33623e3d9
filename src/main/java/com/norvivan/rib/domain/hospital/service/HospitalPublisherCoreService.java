package com.norvivan.rib.domain.hospital.service;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

/**
 * This is a Domain Service for publisher coordinators
 * that will be used when placing messages in the RIB Hospital.
 * <p>Title: HospitalPublisherCoreService</p>
 */
public interface HospitalPublisherCoreService extends HospitalCoreService {

  /**
     * Version string
     */
  final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/HospitalPublisherCoreService.java,v 1.5 2007/08/29 20:06:53 bjones Exp $";

  /**
   * Putting messages into Hospital.
   * 
   * @param ribMessage as RibMessage
   * @param failedReasons as String
   * @return value as int
   * @throws Exception exception
   */
  public int putRibMessagesIntoHospital(RibMessage ribMessage,
      String failedReasons) throws Exception;

  /**
   * Do we have a message in hospital.
   * 
   * @param ribMessage as RibMessage
   * @param reasonCode as ReasonCode
   * @return value as boolean
   * @throws Exception exception
   */
  public boolean checkRibMessagesForDependencyInHospital(RibMessage ribMessage,
      ReasonCode reasonCode) throws Exception;
}
