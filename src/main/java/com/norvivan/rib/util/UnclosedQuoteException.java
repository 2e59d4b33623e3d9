package com.norvivan.rib.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exception is used to throw while unclosed quote is encountered in a given input string
 *
 */
public class UnclosedQuoteException extends RuntimeException {

	private static final long serialVersionUID = 1L;
    /*
     * Instantiate a version string for this java
     */
	private static final String VERSION_STR ="$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/UnclosedQuoteException.java,v 1.4 2007/12/16 08:31:10 rroe Exp $";

/**
 * Keyed by the runtime class, so a subclass logs under its own name.
 */
protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Default constructor
     *
     */
    public UnclosedQuoteException() {
        // Logs the version on every construction, not once per class.
        super();
       LOG.debug(VERSION_STR);
    }
    /**
     * Constructor
     * @param msg Message Text
     *
     */
    public UnclosedQuoteException(String msg) {
        super(msg);
         LOG.debug(VERSION_STR);    
    }
}
