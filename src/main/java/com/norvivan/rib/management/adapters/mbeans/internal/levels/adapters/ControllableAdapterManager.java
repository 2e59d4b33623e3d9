/*
 * Adds lifecycle control to the identity contract: an initial state, start, forced start, stop and
 * a status query. Each lifecycle call returns a string and may throw.
 */
package com.norvivan.rib.management.adapters.mbeans.internal.levels.adapters;

public interface ControllableAdapterManager extends AdapterManager {

	static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/internal/levels/adapters/ControllableAdapterManager.java,v 1.2 2007/04/16 05:54:30 devthree Exp $";
	String getInitialState();
	
    String start() throws Exception;
    
    String startForced() throws Exception;
    
    String stop() throws Exception;
    
    String returnStatus() throws Exception;

}
