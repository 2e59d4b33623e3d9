/*
 * Local home for the MBean registration bean: create() yields an MBeanRegisterManagerLocal, and
 * COMP_NAME holds the component-environment JNDI name string for this home.
 */
package com.norvivan.rib.monitor.engine.impl;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface MBeanRegisterManagerLocalHome extends EJBLocalHome {
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerLocalHome.java,v 1.3 2007/04/16 06:08:40 rroe Exp $";
    public static final String COMP_NAME = "java:comp/env/ejb/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerLocalHome";

    public MBeanRegisterManagerLocal create() throws CreateException;
}
