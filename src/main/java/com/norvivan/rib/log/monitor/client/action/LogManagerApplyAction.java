/*
 * Applies log levels submitted from a web form. It reads the "level" values, pairs them by
 * position with the current loggers, and sends each changed level to the log manager MBean in the
 * application's domain.
 */
package com.norvivan.rib.log.monitor.client.action;

import com.norvivan.rib.log.monitor.model.LogInfo;
import com.norvivan.rib.log.monitor.model.LoggerList;
import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;

public class LogManagerApplyAction extends Action {
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/client/action/LogManagerApplyAction.java,v 1.8 2010/04/30 21:03:04 devuser2 Exp $";

	public LogManagerApplyAction() {
		LOG.debug(VERSION_STR);
	}

	@Override
	public String perform(HttpServletRequest request, String forward) throws Exception {

		try {
			// Get the submitted log levels from request
			String[] levels = request.getParameterValues("level");

			LogInfo[] loggers = new LoggerList().getLoggers();

			changeLogLevels(loggers, levels);

			return forward;
		} catch (Exception e) {
			LOG.error("Erorr in apply action", e);
			throw e;
		}
	}

	protected synchronized void changeLogLevels(LogInfo[] loggers, String[] levels) throws Exception {
		// Levels must arrive in the same order and count as the loggers, since they are matched by
		// index only.
		if (levels == null || loggers.length != levels.length)
			throw new Exception("The total number of loggers does not match the total number of levels");

		String logClassName = null;
		String newLevel = null;

		String mbeanDomainName = RibProperties.getInstance().getRibAppName();

		for (int i = 0; i < loggers.length; i++) {
			logClassName = loggers[i].getName();
			// Case is ignored, so only real changes reach the MBean; for example loggers a=INFO,
			// b=DEBUG with levels "info", "WARN" invoke changeLogLevel once, for b with WARN.
			if (!loggers[i].getLevel().equalsIgnoreCase(levels[i])) {
				newLevel = levels[i];
				LOG.debug("Log level changed for " + logClassName + " from " + loggers[i].getLevel().toUpperCase()
						+ " to " + newLevel.toUpperCase());

				MBeanAbstractFactory.invokeMBeanMethod("changeLogLevel", mbeanDomainName, "name=ribLogManager",
						new Object[] { logClassName, newLevel },
						new String[] { String.class.getName(), String.class.getName() });
			}
		}
	}
}
