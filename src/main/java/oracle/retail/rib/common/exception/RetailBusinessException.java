package oracle.retail.rib.common.exception;

/**
 * Raised when a request breaks a business rule, e.g. a message that lacks a required value.
 */
public class RetailBusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    public RetailBusinessException(String message) {
        super(message);
    }
}
