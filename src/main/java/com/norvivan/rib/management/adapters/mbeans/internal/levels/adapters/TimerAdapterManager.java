/*
 * Adds an interval change to the controllable contract. TimerAdapterTypesMgmtBean invokes an
 * operation of this name, with a java.lang.Long signature, on each adapter MBean of its type.
 */
package com.norvivan.rib.management.adapters.mbeans.internal.levels.adapters;

public interface TimerAdapterManager extends ControllableAdapterManager {
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/internal/levels/adapters/TimerAdapterManager.java,v 1.4 2008/08/01 12:22:11 devfour Exp $";
    
	void changeInterval(Long newInterval) throws Exception;

}
