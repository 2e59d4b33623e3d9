/*
 * Management bean for publisher adapters that adds nothing to AbstractTimerAdapterMgmtBean beyond
 * a debug log of its version string on each construction.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

public
    class PublisherMgmtBean extends AbstractTimerAdapterMgmtBean  {

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/PublisherMgmtBean.java,v 1.3 2007/12/16 08:31:09 devuser2 Exp $";
    private static final long serialVersionUID = 1L;
    public
    PublisherMgmtBean(String id, String name, String desc, String initialState) {
	super(id, name, desc, initialState);
		LOG.debug(VERSION_STR);
   }
}
