/*
 * Declares a retail service contract for subscriber-side hospital handling: doMessage takes a set
 * of subscribe identifiers with a handler, and notOkToRemove takes nothing and returns nothing.
 */
package com.norvivan.rib.app.hospital.service;

import com.norvivan.rib.domain.ribmessage.bo.RibMessageHandler;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

import oracle.retail.integration.framework.common.service.RetailService;

public interface HospitalSubscriberAppService
    extends RetailService
{
    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/"
        + "Rib_Support/src/com/norvivan/rib/app/hospital/service/"
        + "HospitalSubscriberAppService.java,v 1.3 2010/04/30 21:02:56 devuser Exp $";
   
    public void doMessage(RibMessages subscribeUIDs, RibMessageHandler ribMessageHandler)
        throws Exception;

    public void notOkToRemove();
}
