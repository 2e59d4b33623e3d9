package com.norvivan.rib.collab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Generator {
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/Generator.java,v 1.5 2010/04/30 21:02:49 jdoe Exp $";

  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  private long uniqueSeqNumber;
  /**
   * The instance is created eagerly at class load, and its counter is not persisted.
   */
  private static Generator instance = new Generator();

  private Generator() {
    LOG.debug(VERSION_STR);
    uniqueSeqNumber = 0;
  }

  /**
   * Get the single instance of the Generator class for this program.
   */
  public static Generator getInstance() {
    return instance;
  }

  /**
   * Get the next unique sequence number for this program.
   */
  public synchronized long getUniqueSeqNumber() {
    // Because of the pre-increment the first number is 1, and synchronization keeps concurrent
    // callers from getting duplicates.
    return ++uniqueSeqNumber;
  }
}
