/*
 * Subclass of the base MBean server factory that adds no lookup logic and only logs its version
 * header at debug level when constructed.
 */
package com.norvivan.rib.monitor.engine.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSphereMBeanServerAbstractFactoryImpl extends MBeanServerAbstractFactoryImpl {
	private static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/impl/WebSphereMBeanServerAbstractFactoryImpl.java,v 1.8 2010/05/15 01:03:43 devuser1 Exp $";
	/**
	 * Instance field, so each instance gets a logger named for its runtime class rather than one
	 * shared static logger.
	 */
	protected Logger LOGGER = LoggerFactory.getLogger(getClass());

	public WebSphereMBeanServerAbstractFactoryImpl() {
		LOGGER.debug(VERSION_STR);
	}
}
