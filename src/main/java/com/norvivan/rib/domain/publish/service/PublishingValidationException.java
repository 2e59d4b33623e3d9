package com.norvivan.rib.domain.publish.service;

import com.norvivan.rib.binding.exception.RIBIntegrationException;

/**
 * An Exception related to message validation during publishing.
 */
public class PublishingValidationException extends RIBIntegrationException {
  public static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/publish/service/PublishingValidationException.java,v 1.4 2007/12/04 17:56:30 devuser2 Exp $";

  /**
   * Serialization compatibility depends on this value; changing it makes previously serialized
   * instances fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates a PublishingValidationException with the given exception message.
   * 
   * @param message
   *          the error message
   */
  public PublishingValidationException(String message) {
    super(message);
  }

  /**
   * Creates a PublishingValidationException with the given cause.
   * 
   * @param throwable
   *          the exception that caused this exception
   */
  public PublishingValidationException(Throwable throwable) {
    // Only the cause is passed; the message is left to RIBIntegrationException.
    super(throwable);
  }

  /**
   * Creates a PublishingValidationException with the given exception message
   * and cause.
   * 
   * @param message
   *          the error message
   * @param cause
   *          the exception that caused this exception
   */
  public PublishingValidationException(String message, Throwable cause) {
    // Unlike PublishingSystemException, any Throwable is accepted as the cause here.
    super(message, cause);
  }

}
