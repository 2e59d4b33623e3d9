/*
 * Local EJB view of the non-transactional subscriber bean, mirroring its subscribe and ping so
 * in-container clients can call it without remote exceptions on ping.
 */
package com.norvivan.rib.binding.subscriber.impl;

import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.general.OracleObjectSubscriberComponentNonXAImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import javax.ejb.EJBLocalObject;

public interface NonTransactionalSubscriberCoreServiceLocal extends EJBLocalObject {
    void subscribe(OracleObjectSubscriberComponentNonXAImpl oracleObjectSubscriberComp,
                   RibContext ribContext, RibMessage ribMessage) throws RibAPIException;

    String ping(String pingString);
}
