package com.norvivan.rib.app.messaging.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exception raised by the publishing service.
 *
 */
public class PublishingServiceException extends Exception {

    /**
     * Only written out by the debug log call in the constructors.
     */
    final static private String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/messaging/service/PublishingServiceException.java,v 1.4 2007/05/16 21:29:37 devuser1 Exp $";

	/** Logger. */
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

    static final long serialVersionUID = 1L;



    /**
     * Creates the exception without a message.
     *
     */
    public PublishingServiceException() {
        // No message is set here, so getMessage() returns null; the version string is logged at
        // debug on every construction.
        LOG.debug(VERSION_STR);
    }

    /**
     * Creates the exception with a message.
     *
     * @param exception  Exception string.
     */
    public PublishingServiceException(String exception) {
        super(exception);
        LOG.debug(VERSION_STR);
    }

}
