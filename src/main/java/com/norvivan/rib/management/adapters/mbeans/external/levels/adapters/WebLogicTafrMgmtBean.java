/*
 * Tafr management bean for WebLogic that adds no behaviour of its own to TafrMgmtBean, only
 * logging its version string on each construction.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

public class WebLogicTafrMgmtBean extends TafrMgmtBean {
    //Constants
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/WebLogicTafrMgmtBean.java,v 1.1 2010/09/10 14:46:49 devuser4 Exp $";
    private static final long serialVersionUID = 1L;
    public WebLogicTafrMgmtBean(String id, String name, String desc, String initialState) {
	super(id, name, desc, initialState);
		LOG.debug(VERSION_STR);
   }
}
