package com.norvivan.rib.monitor.engine;

import javax.management.ObjectName;

import oracle.retail.integration.framework.common.service.RetailService;

/**
 * The no-argument forms take no name, so the implementation decides which MBeans they cover. The
 * other forms act on one given ObjectName. All of them report the outcome as a boolean.
 */
public interface MBeanRegisterManager  extends RetailService {
    public static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/MBeanRegisterManager.java,v 1.4 2010/04/30 21:03:01 devuser3 Exp $";

    /**
     * Register MBean(s)
     * @return true or false
     */
    boolean registerMBean() throws Exception;

    /**
     * Unregister MBean(s)
     * @return true or false
     */
    boolean unregisterMBean() throws Exception;

    /**
     * @param objectName
     * @param object
     * @return true or false
     */
    boolean registerMBean(ObjectName objectName, Object object) throws Exception;

    /**
     * @param objectName
     * @return true or false
     */
    boolean unregisterMBean(ObjectName objectName) throws Exception;

};
