package oracle.retail.rib.common.exception;

/**
 * A failure while reading or writing persistent data.
 */
public class PersistenceException extends RetailSystemException {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
