package com.norvivan.rib.management.adapters.mbeans.external.levels.types;

/**
 * This is the External Management Interface for the request publisher adapter
 * type management bean.
 */
public class RequestPublisherTypesMgmtBean extends AdapterTypesMgmtBean  {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/types/RequestPublisherTypesMgmtBean.java,v 1.4 2007/12/16 08:31:07 devuser3 Exp $";
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance.
     */
    public RequestPublisherTypesMgmtBean() {
        // Extends the base bean directly, so only the query operations are registered for REQ_PUB,
        // not start, stop or status.
        super(REQ_PUB);
        LOG.debug(VERSION_STR);
    }
}
