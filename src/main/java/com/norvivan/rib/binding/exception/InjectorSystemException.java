package com.norvivan.rib.binding.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System exception raised by an injector.
 *
 */
public class InjectorSystemException extends Exception {

    final static private String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/exception/InjectorSystemException.java,v 1.4 2007/12/04 17:56:34 devuser1 Exp $";

	/** Logger. */
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private static final long serialVersionUID = 1L;



    /**
     * Creates the exception with a message.
     *
     * @param exception  Exception string.
     */
    public InjectorSystemException(String exception) {
        super(exception);
        // The version string is logged at debug every time this exception is constructed.
        LOG.debug(VERSION_STR);
    }

    /**
     * Creates the exception with a message and a cause.
     *
     * @param exception  Exception string.
     * @param message Throwable message.
     */
    public InjectorSystemException(String exception, Throwable message) {
        // The second argument is the cause despite its name; it is returned by getCause().
        super(exception, message);
        LOG.debug(VERSION_STR);
    }
}
