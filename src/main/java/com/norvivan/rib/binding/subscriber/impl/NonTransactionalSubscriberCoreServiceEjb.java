/*
 * Session bean that runs a subscribe for a caller-supplied component. It installs the given
 * RibContext as the current context and delegates to the component's performSubscribe. It always
 * clears the context afterwards, so the context does not stay set after the call. It also answers
 * ping by echoing the input and keeps the SessionContext the container hands it.
 */
package com.norvivan.rib.binding.subscriber.impl;

import com.norvivan.rib.binding.subscriber.NonTransactionalSubscriberCoreService;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.RibContextFactory;
import com.norvivan.rib.collab.general.OracleObjectSubscriberComponentNonXAImpl;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonTransactionalSubscriberCoreServiceEjb implements NonTransactionalSubscriberCoreService, SessionBean {
    private static final long serialVersionUID = 4524708624399802292L;
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/subscriber/impl/NonTransactionalSubscriberCoreServiceEjb.java,v 1.4 2010/05/06 01:37:12 cvsuser2 Exp $";

    /**
     * An instance field built from the runtime class, so a subclass logs under its own name.
     */
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    public NonTransactionalSubscriberCoreServiceEjb() {
        LOG.debug(VERSION_STR);
    }

    public void subscribe(OracleObjectSubscriberComponentNonXAImpl subscriber,
                          RibContext ribContext, RibMessage inRibMessage) throws RibAPIException {
        // Set before the try, so the finally block only ever clears a context that this call
        // installed.
        RibContextFactory.setCurrentRibContext(ribContext);

        try {
            subscriber.performSubscribe(ribContext, inRibMessage);
        } finally {
            // Cleared whether performSubscribe returns normally or throws.
            RibContextFactory.clearCurrentRibContext();
        }
    }

    @Override
    public String ping(String pingString) {
        LOG.info("ping() was called with input String of: " + pingString);
        // The input is appended to fixed text: "x" yields text ending in "input String of: x", and
        // null is appended as "null".
        return "NonTransactionalSubscriberCoreServiceEjb.ping() was called with input String of: " + pingString;
    }

    // optional callbacks
    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbRemove() throws EJBException, RemoteException {
    }

    public void ejbCreate() throws CreateException {
    }


    /**
     * Filled by the container through setSessionContext; null until that call.
     */
    private SessionContext sessionContext;

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    @Override
    public void setSessionContext(SessionContext context) throws EJBException, RemoteException {
        LOG.debug("setSessionContext(ctx)." + this);
        sessionContext = context;
    }
}
