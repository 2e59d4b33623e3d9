package com.norvivan.rib.domain.configuration;

/**
 * Raised when the RIB configuration is missing, unreadable or inconsistent.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
