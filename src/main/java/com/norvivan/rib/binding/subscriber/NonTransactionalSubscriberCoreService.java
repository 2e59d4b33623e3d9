/*
 * Service contract for running a subscribe through a given subscriber component with an explicit
 * RibContext and message, plus a ping that takes and returns a string.
 */
package com.norvivan.rib.binding.subscriber;

import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.general.OracleObjectSubscriberComponentNonXAImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import java.rmi.RemoteException;

import oracle.retail.integration.framework.common.service.RetailService;

public interface NonTransactionalSubscriberCoreService extends RetailService {
    final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/subscriber/NonTransactionalSubscriberCoreService.java,v 1.3 2010/04/30 21:03:06 cvsuser2 Exp $";

    /**
     * The caller supplies the context; the implementation shown installs it as the current context
     * only for the duration of the call.
     */
    void subscribe(final OracleObjectSubscriberComponentNonXAImpl oracleObjectSubscriberComp,
                  final RibContext ribContext, final RibMessage ribMessage) throws RibAPIException;

    String ping(String pingString) throws RemoteException;
}
