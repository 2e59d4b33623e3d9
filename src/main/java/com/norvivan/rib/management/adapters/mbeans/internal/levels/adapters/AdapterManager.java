/*
 * A read-only identity contract for an adapter management object: its id, name and description,
 * each returned as a string.
 */
package com.norvivan.rib.management.adapters.mbeans.internal.levels.adapters;

public interface AdapterManager {
	static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/internal/levels/adapters/AdapterManager.java,v 1.3 2007/12/13 05:59:26 devtwo Exp $";
	
    String getId();
    
    String getName();
    
    String getDescription();

}
