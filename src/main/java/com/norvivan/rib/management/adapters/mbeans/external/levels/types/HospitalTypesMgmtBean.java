package com.norvivan.rib.management.adapters.mbeans.external.levels.types;

/**
 * This is the External Management Interface for the hospital adapter type
 * management bean.
 */
public class HospitalTypesMgmtBean extends TimerAdapterTypesMgmtBean  {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/types/HospitalTypesMgmtBean.java,v 1.4 2007/12/16 08:31:07 devuser3 Exp $";
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance.
     */
    public HospitalTypesMgmtBean() {
        // Fixes this bean's type to HOSP, so its resource id is "hosp_all" and its adapter queries
        // use type "hosp".
        super(HOSP);
        LOG.debug(VERSION_STR);
    }
}
