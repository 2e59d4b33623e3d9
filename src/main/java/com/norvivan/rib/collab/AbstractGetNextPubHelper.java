/*
 * Abstract base for OracleObjectPublisherTranslator implementations that adds a per-class logger
 * and logs its version header at debug level on construction; subclasses supply the translator
 * methods.
 */
package com.norvivan.rib.collab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGetNextPubHelper
  implements OracleObjectPublisherTranslator {
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/AbstractGetNextPubHelper.java,v 1.5 2007/04/16 04:47:25 rroe Exp $";

  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  public AbstractGetNextPubHelper() {
    LOG.debug(VERSION_STR);
  }
}
