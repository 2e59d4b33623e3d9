package com.norvivan.rib.app.messaging.service;

import oracle.retail.rib.common.exception.RetailSystemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RIB service factory; not instantiable.
 *
 */

public final class RibServiceFactory {

    /** Version String */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/messaging/service/RibServiceFactory.java,v 1.5 2010/05/20 22:21:42 devuser2 Exp $";

    /** Logger. */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());


    /**
     * This is implemented as a private constructor and the factory should not be instantiated.
     */
    private RibServiceFactory() throws RetailSystemException {

        // LOG is an instance field, so it is only created if this private constructor runs, which
        // only code inside this class can do.
        LOG.debug(VERSION_STR);
    }

}
