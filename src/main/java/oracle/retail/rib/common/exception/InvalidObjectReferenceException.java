package oracle.retail.rib.common.exception;

/**
 * A persistent object that was referenced does not exist.
 */
public class InvalidObjectReferenceException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public InvalidObjectReferenceException(String message) {
        super(message);
    }
}
