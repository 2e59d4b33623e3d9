/*
 * Checked exception for TAFR processing failures. Its three constructors mirror Exception's and
 * each logs the version header at debug level.
 */
package com.norvivan.rib.collab.tafr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>An exception that a customer should use to signal any other business process
 * exceptions.</p>
 */
public class TafrException extends Exception {
 
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/TafrException.java,v 1.5 2007/05/16 21:29:37 asmith Exp $";

  /**
   * Per-instance logger named after the runtime class, so subclasses log under their own name.
   */
  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  static final long serialVersionUID = 0x1;  

  public TafrException() {
      super();
      LOG.debug(VERSION_STR);
  }
  
  public TafrException(String arg0) {
      super(arg0);
      LOG.debug(VERSION_STR);            
  }

  public TafrException(String message, Throwable cause) {
      super(message, cause);
      LOG.debug(VERSION_STR);            
  }

}
