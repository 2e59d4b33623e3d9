package com.norvivan.rib.collab;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class: RibAPIException
 * Because of the nature of the RIB APIs and the need to be able to indicate
 * not only that there was an error, but what kind, an exception class was
 * created to enable the passing on of validation and error messages to the
 * outside.
 *
 */
public class RibAPIException extends Exception {

    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/RibAPIException.java,v 1.6 2007/12/04 17:56:28 devuser2 Exp $";

    // provide logging infra.-structure
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private static final long serialVersionUID = 1L;
    private String family;
    private String apiName;
    private String statusCode;
    private String errorMessage;

    /**
     * Constructor: public RibAPIException
     * Parameters: messageFamily - String, the family to associate with the
     *                             exception
     *             apiName - String, the name of the public api interface being
     *                       called
     *             statusCode - String, the status code associated with the
     *                          exception
     *             t - Throwable, the exception to capture a stack trace from
     */
    public RibAPIException(String messageFamily, String apiName,
                       String statusCode, Throwable t) {
        // Produces "Error from <apiName>: [<statusCode>] <cause message>". t must not be null,
        // because its message is read inside the super call.
        super("Error from " + apiName + ": [" + statusCode + "] " + 
              t.getMessage(), t);
        LOG.debug(VERSION_STR);
        this.family = messageFamily;
        this.apiName = apiName;
        this.statusCode = statusCode;
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        // Keeps the cause's full stack trace text, so getErrorMessage can be far longer than
        // getMessage. Example: a cause with message "timeout" gives "Message(timeout)
        // stackTrace(<trace lines>)."
        this.errorMessage = "Message(" + t.getMessage() + ") stackTrace(" + sw.toString() + ").";
        LOG.debug(this.errorMessage);
    }

    /**
     * Constructor: public RibAPIException
     * Parameters: messageFamily - String, the family to associate with the
     *                             exception
     *             apiName - String, the name of the public api interface being
     *                       called
     *             statusCode - String, the status code associated with the
     *                          exception
     *             errorMessage - String, the error message associated with the
     *                            exception
     */
    public RibAPIException(String messageFamily, String apiName,
                           String statusCode, String errorMessage) {
        // No cause is attached here, so getCause returns null, and errorMessage is exactly the
        // text passed in.
        super("Error from " + apiName + ": [" + statusCode + "] " + 
              errorMessage);
        LOG.debug(VERSION_STR);
        this.family = messageFamily;
        this.apiName = apiName;
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

    /**
     * getFamily Returns the message family associated with the exception
     * @return String, a text description of the message family
     */
    public String getFamily() {
        return this.family;
    }

    /**
     * getApiName
     * Returns the name of the public api interface that caused the exception
     * to occur
     * @return String, the name of a public api interface
     */
    public String getApiName() {
        return this.apiName;
    }

    /**
     * getStatusCode
     * Returns the status code of the exception that occured
     * @return String, the status code associated with the exception
     */
    public String getStatusCode() {
        return this.statusCode;
    }

    /**
     * getErrorMessage
     * Returns the error message of the exception that occured
     * @return String, the error message associated with the exception
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

}
