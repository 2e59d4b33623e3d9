package com.norvivan.rib.monitor.mbeans;

/**
 * MBean of the RIB configuration of an application, registered under
 * RIB_CONFIG_MBEAN_NAME_PROPERTY in the application's domain.
 */
public class RibConfig extends DynamicMBeanBase {

    private static final long serialVersionUID = 1L;

    public static final String RIB_CONFIG_MBEAN_NAME_PROPERTY = "name=ribConfig";

    public RibConfig() {
        description = "RIB configuration";
    }
}
