package com.norvivan.rib.log.monitor.mbeans;

import java.io.IOException;
import java.util.Properties;

/**
 * MBean interface
 * 
 */
public interface LogManagerMBean {

    /**
     * Same text the LogManager constructor writes to its debug log. Keep the two in step if either
     * changes.
     */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/mbeans/LogManagerMBean.java,v 1.5 2010/04/30 21:03:06 devuser Exp $";


	/**
	 * @return an array of the currently configured loggers
	 */
	public String[] getCurrentLoggerNames();
	
	/**
	 * @return the configured loggers
	 * @throws IOException 
	 */
	public String findCurrentLoggersAsXML() throws IOException;
	
	/**
	 * change log levels of loggers
	 * @param className
	 * @param level
	 * @return message
	 */
	public String changeLogLevel(String className, String level) throws Exception;

	/** 
	 * @return log level of a logger, taken from the in-memory logger registry.
	 */
	public String retrieveLogLevel(String className);
	
	/**
	 * @return the locations of the logging configuration files and the content of log4j2.xml
	 */
	public Properties retrieveLogConfiguration();
	
	/**
	 * Saving the log configuration is not supported; always throws.
	 */
	public void save() throws Exception;
	
}
