/*
 * Base class for helpers bound to one message family and a RibContext: the constructor checks and
 * normalizes the family name, attaches a timings logger for the concrete class, and can run the
 * initPostCreate hook. Static helpers build log file paths from RibProperties, and subclasses
 * provide cleanup, result checking and an end step that takes a commit flag.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AdaptorHelper {
  private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/AdaptorHelper.java,v 1.20 2007/11/21 02:31:22 mpoe Exp $";
  private static final Logger LOG = LoggerFactory.getLogger(AdaptorHelper.class);

  protected RibContext context = null;
  protected String messageFamily;
  protected static String packageName;
  private TimingsLogger timingsLog;

  public final static String MFM_SUCCESS = "S";
  public final static String MFM_NO_MESSAGE = "N";

  public static void initTimingsLog(String moduleName, String instanceName) {
  }

  protected static void setPackageName(RibContext ribContext) {
    AdaptorHelper.packageName = "";
  }

  /**
   * Stores the trimmed, lower-cased message family and optionally runs
   * {@link #initPostCreate()}.
   *
   * @throws IllegalArgumentException if messageFamily is null or blank
   */
  protected AdaptorHelper(String messageFamily, RibContext ribContext,
      boolean callPostCreate) {
    LOG.debug(VERSION_STR);
    // Context and timings logger are set before the family check, so they are assigned even when
    // the constructor then throws.
    this.timingsLog = TimingsLoggerFactory.getTimingsLogger(getClass());
    this.context = ribContext;
    if ((messageFamily == null) || (messageFamily.trim().length() == 0)) {
      throw new IllegalArgumentException(
          "messageFamily parameter is null or empty");
    }
    // Example: "  OrderX " is stored as "orderx".
    this.messageFamily = messageFamily.trim().toLowerCase();
    // The hook runs inside the base constructor, so a subclass override sees its own fields not
    // yet initialized; pass false to defer it.
    if (callPostCreate) {
      this.initPostCreate();
    }
  }

  public AdaptorHelper(String messageFamily, RibContext ribContext) {
    this(messageFamily, ribContext, true);
  }

  protected void initPostCreate() {
  }

  public static void initRibLog(RibContext ribContext) {
  }

  public static String getDefaultLogPath() throws IOException {
    return RibProperties.getInstance().getLogDefaultFilePath();
  }

  public static String getLogFileName(String moduleName) throws IOException {
    // The path is joined with no separator added; for module "foo" the result is the default path
    // followed directly by "rib_foo.log".
    return AdaptorHelper.getDefaultLogPath() + "rib_" + moduleName + ".log";
  }

  public String getMessageFamily() {
    return this.messageFamily;
  }

  public TimingsLogger getTimingsLog() {
    return this.timingsLog;
  }

  protected RibContext getRibContext() {
    return this.context;
  }

  public abstract void cleanup();

  /**
   * @throws SQLException
   * @throws RibAPIException
   */
  public abstract boolean checkResult() throws SQLException, RibAPIException;

  /**
   * @param toCommit
   */
  public abstract void end(boolean toCommit);
}
