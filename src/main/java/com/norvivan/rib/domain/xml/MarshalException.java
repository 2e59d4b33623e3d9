package com.norvivan.rib.domain.xml;

/**
 * Raised when an object can't be written as XML.
 */
public class MarshalException extends Exception {

    private static final long serialVersionUID = 1L;

    public MarshalException(String message) {
        super(message);
    }

    public MarshalException(String message, Throwable cause) {
        super(message, cause);
    }
}
