/*
 * Defines a fixed set of named keys as enumerated constants; each constant is built once when the
 * class loads, and the private constructor keeps callers from creating any others.
 */
package com.norvivan.rib.binding.util;

import com.norvivan.rib.util.EnumeratedType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntlStringKey extends EnumeratedType {
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/binding/util/IntlStringKey.java,v 1.4 2010/04/30 21:03:07 jdoe Exp $";

  /**
   * An instance field, so it is set after super(name) returns and before the constructor body logs
   * with it.
   */
  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  public static final IntlStringKey ANY =
    new IntlStringKey("ANY");
  public static final IntlStringKey NONE =
    new IntlStringKey("NONE");
  public static final IntlStringKey EXCEPTION =
    new IntlStringKey("EXCEPTION");
  public static final IntlStringKey CHAINED_EXCEPTION =
    new IntlStringKey("CHAINED_EXCEPTION");
  public static final IntlStringKey TEST_MESSAGE =
    new IntlStringKey("TEST_MESSAGE");

  private IntlStringKey(String name) {
    super(name);
    LOG.debug(VERSION_STR);
  }
}
