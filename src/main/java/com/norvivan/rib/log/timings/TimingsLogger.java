/*
 * Contract for timings loggers: write a timestamp's log text at debug level and report whether
 * info output is enabled.
 */
package com.norvivan.rib.log.timings;

import com.norvivan.rib.util.TimestampType;

public interface TimingsLogger
{
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/timings/TimingsLogger.java,v 1.3 2006/08/30 17:13:01 devuser3 Exp $";

  public void debug(TimestampType a_timestamp);
  public boolean isInfoEnabled();
}
