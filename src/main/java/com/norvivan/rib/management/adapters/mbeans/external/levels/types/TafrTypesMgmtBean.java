package com.norvivan.rib.management.adapters.mbeans.external.levels.types;

/**
 * This is the External Management Interface for the TAFR adapter type
 * management bean.
 */
public class TafrTypesMgmtBean extends ControllableAdapterTypesMgmtBean  {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/types/TafrTypesMgmtBean.java,v 1.4 2007/12/16 08:31:07 devuser3 Exp $";
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance.
     */
    public TafrTypesMgmtBean() {
        // Type TAFR gives resource id "tafr_all". The controllable parent adds the start, stop and
        // status operations for these adapters.
        super(TAFR);
        LOG.debug(VERSION_STR);
    }
}
