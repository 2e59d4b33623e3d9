package com.norvivan.rib.management.adapters.mbeans.external.levels.types;

/**
 * This is the External Management Interface for the publisher adapter type
 * management bean.
 */
public class PublisherTypesMgmtBean extends TimerAdapterTypesMgmtBean  {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/types/PublisherTypesMgmtBean.java,v 1.4 2007/12/16 08:31:07 devuser3 Exp $";
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance.
     */
    public PublisherTypesMgmtBean() {
        // Fixes this bean's type to PUB, so its resource id is "pub_all" and its adapter queries
        // use type "pub".
        super(PUB);
        LOG.debug(VERSION_STR);
    }
}
