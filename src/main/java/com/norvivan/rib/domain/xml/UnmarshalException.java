package com.norvivan.rib.domain.xml;

/**
 * Raised when XML can't be read into an object.
 */
public class UnmarshalException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnmarshalException(String message) {
        super(message);
    }

    public UnmarshalException(String message, Throwable cause) {
        super(message, cause);
    }
}
