/*
 * Adds a reason-code string, with a plain getter and setter, to the adapter timer task base;
 * subclasses still supply the run logic.
 */
package com.norvivan.rib.j2ee;

public abstract class AbstractHospitalTimerAdapterTask
    extends AbstractTimerAdapterTask
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/AbstractHospitalTimerAdapterTask.java,v 1.5 2008/08/01 12:19:56 devuser2 Exp $";



    /**
     * Package-private, so classes in this package can set it without the setter; null until set.
     */
    String reasonCode;


    public AbstractHospitalTimerAdapterTask()
    {
        super();
        LOG.debug(VERSION_STR);
    }

    public String getReasonCode()
    {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode)
    {
        this.reasonCode = reasonCode;
    }

}
