/*
 * Management bean for tafr adapters built on MdbAdapterMgmtBean, passing constructor arguments
 * through unchanged and logging its version string when constructed.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

public
    class TafrMgmtBean extends MdbAdapterMgmtBean   {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/TafrMgmtBean.java,v 1.3 2007/12/16 08:31:09 devuser2 Exp $";
    private static final long serialVersionUID = 1L;
    public
    TafrMgmtBean(String id, String name, String desc, String initialState) {
        super(id, name, desc, initialState);
		LOG.debug(VERSION_STR);
    }
}
