package oracle.retail.rib.common.exception;

/**
 * A configuration is missing or wrong. The message names the configuration file when one is given.
 */
public class RetailConfigurationException extends RetailSystemException {

    private static final long serialVersionUID = 1L;

    public RetailConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RetailConfigurationException(String message, String configFile) {
        super(message + " (config file: " + configFile + ")");
    }

    public RetailConfigurationException(String message, String configFile, Throwable cause) {
        super(message + " (config file: " + configFile + ")", cause);
    }
}
