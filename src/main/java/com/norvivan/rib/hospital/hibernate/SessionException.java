/*
 * Checked exception that keeps a message and a cause, and logs the class's source version string
 * at debug level each time one is built.
 */
package com.norvivan.rib.hospital.hibernate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionException extends Exception
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/hospital/hibernate/SessionException.java,v 1.4 2007/05/16 21:29:37 devuser1 Exp $";

    /**
     * Logger for this class
     */
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    static final long serialVersionUID = 1L;

    public SessionException(String message, Throwable cause)
    {
        super(message, cause);

        // Runs after the superclass has stored the message and cause; the logger is per instance
        // and named after the runtime class.
        LOG.debug(VERSION_STR);
    }
}
