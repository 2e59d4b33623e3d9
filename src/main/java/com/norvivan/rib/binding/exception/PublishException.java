package com.norvivan.rib.binding.exception;

/**
 * Exception raised when publishing fails.
 *
 */
public final class PublishException extends Exception {

    private static final long serialVersionUID = 1L;
	/**
	 * Constant for Version String.
	 */
	public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/exception/PublishException.java,v 1.6 2007/12/04 17:56:34 devuser1 Exp $";

    /**
     * Creates the exception with a message and a cause.
     *
     * @param exceptionType a unique name for exception.
     * @param message a Throwable cause of the exception.
     */
    public PublishException(String exceptionType, Throwable message) {
        // The second argument is the cause despite its name.
        super(exceptionType, message);
    }


    /**
     * Creates the exception with a message.
     *
     * @param exceptionType a unique name for exception.
     */
    public PublishException(String exceptionType) {
        super(exceptionType);
    }

    /**
     * Creates the exception with a cause.
     *
     * @param message a Throwable cause of the exception.
     */
    public PublishException(Throwable message) {
        // With a non-null cause, getMessage() returns cause.toString(); with a null cause it
        // returns null.
        super(message);
    }

    /** Container for xml of all failed messages for this record. */
    private String ribMessagesXml = "No data.";

    /**
     * Get the container for the xml of all failed messages for this record.
     * @return the ribMessagesXml
     */
    public String getRibMessagesXml() {
        // Returns "No data." until setRibMessagesXml is called; null may be stored.
        return ribMessagesXml;
    }

    /**
     * Set the ribMessagesXml property.
     * @param ribMessagesXml the ribMessagesXml to set
     */
    public void setRibMessagesXml(String ribMessagesXml) {
        this.ribMessagesXml = ribMessagesXml;
    }

    /** attribute for setting whether this is a fatal error or not. */
    private boolean isFatalError = false;

    /**
     * Whether this is a fatal error.
     *
     * @return true if this is a fatal error, false if not.
     */
    public boolean isFatalError() {
        // False unless setFatalError(true) has been called.
        return isFatalError;
    }

    /**
     * set an attribute for whether this is a fatal error or not.
     * @param fatalError the isFatalError to set
     */
    public void setFatalError(boolean fatalError) {
        this.isFatalError = fatalError;
    }
}
