/*
 * Abstract checked exception that keeps an optional cause in its own field, with isCaused and
 * getCausingException to query it; the four constructors combine a message and a cause.
 */
package com.norvivan.rib.collab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class CausableException extends Exception {
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/CausableException.java,v 1.4 2007/05/16 21:29:37 mpoe Exp $";

  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  static final long serialVersionUID = 1;

  /**
   * The cause is stored only here: the Throwable constructors called below receive no cause, so
   * getCause() returns null unless initCause is used.
   */
  Throwable causingException;

  public CausableException() {
    super();
    LOG.debug(VERSION_STR);
    causingException = null;
  }

  /**
   * @param msg
   */
  public CausableException(String msg) {
    super(msg);
    LOG.debug(VERSION_STR);
    causingException = null;
  }

  /**
   * @param msg
   * @param cause
   */
  public CausableException(String msg, Throwable cause) {
    super(msg);
    LOG.debug(VERSION_STR);
    causingException = null;
    causingException = cause;
  }

  /**
   * @param cause
   */
  public CausableException(Throwable cause) {
    super();
    LOG.debug(VERSION_STR);
    causingException = null;
    causingException = cause;
  }

  /**
   * Returns false when built without a cause or with a null one.
   */
  public boolean isCaused() {
    if (causingException == null) {
      return false;
    }
    else {
      return true;
    }
  }

  public Throwable getCausingException() {
    return causingException;
  }
}
