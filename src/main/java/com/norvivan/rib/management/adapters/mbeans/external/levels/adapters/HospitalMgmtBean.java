package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

/**
 * Timer adapter MBean managing a hospital adapter.
 * 
 *  
 */
public class HospitalMgmtBean extends AbstractTimerAdapterMgmtBean {

    /**
     * CVS header of this source file.
     */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/HospitalMgmtBean.java,v 1.3 2007/12/16 08:31:09 bjones Exp $";

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Passes identification information (<code>id</code>, <code>name</code>,
     * and <code>desc</code>) to the super constructor.
     * 
     * @param id
     *            the id of the Hospital
     * @param name
     *            the name of the Hospital
     * @param desc
     *            the description of the Hospital
     * @param initialState
     *            the initial running state of this adapter so it can be set
     */
    public HospitalMgmtBean(String id, String name, String desc,
            String initialState) {

        // The super constructors register every attribute and operation. A timer caller must still
        // be supplied through setTimerAdapterCaller before any timer operation is used.
        super(id, name, desc, initialState);
        // Logged after the superclass constructors have logged their own header strings.
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/HospitalMgmtBean.java,v 1.3 2007/12/16 08:31:09 bjones Exp $");
    }
}
