package com.norvivan.rib.app.getnext.impl;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 GetNextPublisherLocalHome is EJB 2 Local Home Interface for the GetNextPublisher Session EJB.
 */
public interface GetNextPublisherLocalHome extends EJBLocalHome
{
    /**
     Component environment name of this Home Interface.
     */
    public static final String COMP_NAME =
        "java:comp/env/ejb/GetNextPublisherLocal";

    /**
     JNDI Name of this Home Interface.
     */
    public static final String JNDI_NAME =
        "com/norvivan/rib/app/getnext/GetNextPublisherLocal";

    /**
     * Called once per web-service request. The caller wraps CreateException in RuntimeException.
     */
    public GetNextPublisherLocal create() throws CreateException;

}
