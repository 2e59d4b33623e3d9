package oracle.retail.rib.common.exception;

/**
 * Unchecked exception for unexpected failures of the system (configuration, persistence,
 * infrastructure).
 */
public class RetailSystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RetailSystemException(String message) {
        super(message);
    }

    public RetailSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
