package com.norvivan.rib.binding.exception;

/**
 * Raised when a message can't be handed to or taken from the integrated application.
 */
public class RIBIntegrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public RIBIntegrationException(String message) {
        super(message);
    }

    public RIBIntegrationException(Throwable cause) {
        super(cause);
    }

    public RIBIntegrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
