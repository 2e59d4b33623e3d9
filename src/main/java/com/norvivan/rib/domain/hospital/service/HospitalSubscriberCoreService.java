package com.norvivan.rib.domain.hospital.service;

import com.norvivan.rib.domain.ribmessage.bo.RibMessageHandler;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * This is a Domain Service for subscriber coordinators
 * that will be used when placing messages in the RIB Hospital.
 * <p>Title: HospitalSubscriberCoreService</p>
 */
public interface HospitalSubscriberCoreService extends HospitalCoreService {

  /**
     * Version string
     */
  final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/HospitalSubscriberCoreService.java,v 1.2 2004/04/21 14:54:51 cwhite Exp $";

  /**
   * Message handling for subscribers.
   * 
   * @param ribMessages as RibMessages
   * @param subscriberImpl as RibMessageHandler
   * @throws Exception exception
   */
  public void doMessage(RibMessages ribMessages,
      RibMessageHandler subscriberImpl) throws Exception;

  /**
   * Not okay to remove.
   */
  public void notOkToRemove();
}
