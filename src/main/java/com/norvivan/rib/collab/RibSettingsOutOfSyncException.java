package com.norvivan.rib.collab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RibSettingsOutOfSyncException. An exception that signals a Foundation 
 * Rib application that there is a message configuration issue.  To help isolate the 
 * problem.  This exception is only throw on the application side and should
 * never surface through an APIException. 
 * 
 */
public class RibSettingsOutOfSyncException extends RuntimeException {

    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/RibSettingsOutOfSyncException.java,v 1.4 2007/12/04 17:56:27 devuser2 Exp $";

    // provide logging infra.-structure
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Unchecked, so it passes through methods that do not declare it. The no-argument form leaves
     * the message null.
     */
    private static final long serialVersionUID = 1L;

    public RibSettingsOutOfSyncException() {
        super();
        LOG.debug(VERSION_STR);
    }

    /**
     * Each construction logs the version string at debug level.
     */
    public RibSettingsOutOfSyncException(String message) {
        super(message);
        LOG.debug(VERSION_STR);
    }

}
