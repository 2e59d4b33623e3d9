/*
 * Applies the submitted log levels and then asks the log manager MBean to save them.
 */
package com.norvivan.rib.log.monitor.client.action;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;

public class LogManagerSaveAction extends Action {
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/client/action/LogManagerSaveAction.java,v 1.8 2007/12/16 08:31:13 devuser Exp $";

	public LogManagerSaveAction() {
		LOG.debug(VERSION_STR);
	}

	@Override
	public String perform(HttpServletRequest request, String forward) throws Exception {

		// Saving only happens after a successful apply; if applying throws, the error is logged
		// and rethrown and nothing is saved.
		try {
			// first apply the current log levels
			new LogManagerApplyAction().perform(request, "");

			// now save the log levels through the log manager MBean
			save();

			return forward;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}

	protected synchronized void save() throws Exception {
		String mbeanDomainName = RibProperties.getInstance().getRibAppName();
		// The save operation takes no arguments, so the MBean persists whatever levels it
		// currently holds.
		MBeanAbstractFactory.invokeMBeanMethod("save", mbeanDomainName, "name=ribLogManager", new Object[] {},
				new String[] {});
	}
}
