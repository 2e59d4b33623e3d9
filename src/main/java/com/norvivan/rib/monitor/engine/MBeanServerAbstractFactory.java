package com.norvivan.rib.monitor.engine;

import javax.management.MBeanServer;

/**
 * <p>Defines the methods used to obtain and configure MBeanServers and connections to them.</p>
 *
 */

public interface MBeanServerAbstractFactory {

    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/MBeanServerAbstractFactory.java,v 1.4 2007/04/16 05:57:03 asmith Exp $";

    // Declare the methods required to configure MBeanServer in spAPPlication.
    public abstract void setDefaultDomain(String domain);
    public abstract String getDefaultDomain();
    public abstract MBeanServer getMBeanServer() throws Exception;

    /**
     * Both forms may throw any Exception. The overload takes the connection type explicitly, and
     * the no-argument form leaves the choice to the implementation.
     */
    public abstract MBeanServerConnection getMBeanServerConnection() throws Exception;
    public abstract MBeanServerConnection getMBeanServerConnection(MBeanAbstractFactory.ClientConnectionType connectionType) throws Exception;
}
