/*
 * Local EJB view of the MBean registration bean, exposing its four register and unregister
 * operations, each reporting success as a boolean and declared to throw Exception.
 */
package com.norvivan.rib.monitor.engine.impl;

import javax.ejb.EJBLocalObject;
import javax.management.ObjectName;

public interface MBeanRegisterManagerLocal extends EJBLocalObject {
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerLocal.java,v 1.3 2007/04/16 06:08:40 rroe Exp $";
    
    public boolean registerMBean() throws Exception;
    public boolean unregisterMBean() throws Exception;
    public boolean registerMBean(ObjectName config, Object mBean) throws Exception;
    public boolean unregisterMBean(ObjectName objectName) throws Exception;
}
