/*
 * Management bean for request publisher adapters; unlike the publisher and subscriber beans it
 * takes no initial state, and otherwise only logs its version string when constructed.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

public
    class RequestPublisherMgmtBean extends AbstractAdapterMgmtBean   {
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/RequestPublisherMgmtBean.java,v 1.3 2007/12/16 08:31:09 devuser2 Exp $";
    private static final long serialVersionUID = 1L;
    public RequestPublisherMgmtBean(String id, String name, String desc) {
	super(id, name, desc);
		LOG.debug(VERSION_STR);
   }
}
