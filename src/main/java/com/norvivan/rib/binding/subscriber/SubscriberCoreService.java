/*
 * Single-method contract through which one message is handed to a subscriber; the implementations
 * shown wrap processing failures in RIBIntegrationException.
 */
package com.norvivan.rib.binding.subscriber;

import com.norvivan.rib.binding.exception.RIBIntegrationException;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import oracle.retail.integration.framework.common.service.RetailService;

public interface SubscriberCoreService extends RetailService {
    final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/subscriber/SubscriberCoreService.java,v 1.4 2010/04/30 21:03:06 cvsuser2 Exp $";
    void subscribe(RibMessage ribMessage) throws RIBIntegrationException;
}
