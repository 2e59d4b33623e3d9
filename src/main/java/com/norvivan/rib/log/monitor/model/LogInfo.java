/*
 * Holds one logger's name, configured level, effective level and inherited flag as read for the
 * log monitor. The getters fill in defaults: a missing level reads as "debug", and a missing
 * effective level falls back to that level.
 */
package com.norvivan.rib.log.monitor.model;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogInfo implements Serializable
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/model/LogInfo.java,v 1.5 2010/04/30 21:02:55 devuser1 Exp $";
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    private static final long serialVersionUID = 1L;
    private static final String ROOT = "Root";

    private String loggerName;
    private String effectiveLevel;
    private String level;
    /**
     * Stays "true" only for objects built with the two-argument constructor; the four-argument one
     * overwrites it, even with null.
     */
    private String inherited="true";

    public LogInfo(final String loggerName, final String level)
    {
        super();
        LOG.debug(VERSION_STR);
        this.loggerName = loggerName;
        this.level = level;
    }

    public LogInfo(final String loggerName, 
                   final String level, 
                   final String effectiveLevel, 
                   final String inherited)
    {
        super();
        LOG.debug(VERSION_STR);
        this.loggerName = loggerName;
        this.level = level;
        this.effectiveLevel = effectiveLevel;
        this.inherited = inherited;
    }

    public String getName()
    {
        return loggerName;
    }

    public String getEffectiveLevel()
    {
        // Example: effectiveLevel null and level "info" gives "info"; both null gives "debug".
        return effectiveLevel == null ? getLevel() : effectiveLevel;
    }

    public String getLevel()
    {
        return level == null ? "debug" : level;
    }

    @Override
    public String toString()
    {
        // Prints the raw fields, so missing values show as "null" rather than the getter defaults.
        StringBuilder s = new StringBuilder("logger(").append(loggerName).append(") level(").append(level).append(") effectiveLevel(").append(effectiveLevel).append(")");

        return s.toString();
    }

    public String getInherited()
    {
        return inherited;
    }

    public void setInherited(String inherited)
    {
        this.inherited = inherited;
    }
}
