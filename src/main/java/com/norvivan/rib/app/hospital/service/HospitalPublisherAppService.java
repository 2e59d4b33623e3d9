package com.norvivan.rib.app.hospital.service;

import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import oracle.retail.integration.framework.common.service.RetailService;

/**
 * Hospital operations for publishing adapters. The caller identifies each message by a publish UID
 * key given as an Object array.
 */
public interface HospitalPublisherAppService
    extends RetailService
{
    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/"
        + "Rib_Support/src/com/norvivan/rib/app/hospital/service/"
        + "HospitalPublisherAppService.java,v 1.5 2010/04/30 21:02:56 devuser Exp $";
   
    /**
     * Takes the same key form as putRibMessagesIntoHospital, plus the message and a reason code,
     * and answers with a boolean.
     */
    public boolean checkRibMessagesForDependencyInHospital(
        Object[] publishUIDKey,
        RibMessage ribMessage,
        ReasonCode reasonCode)
        throws Exception;

    /**
     * Puts the specified ribMessage into the hospital.
     * @param publishUIDKey
     *            The key that uniquely identifies this message to the publication function.
     * @param ribMessage
     *            The message for those cases where one application through
     *            the hospital services is responsible for adding the entry to
     *            the hospital table. For example, errors can be found during
     *            processing in the bridge, the bridge would want to add the
     *            message to the hospital.
     * @param errorMessage
     *            The error message associated with the failed message.
     * @return Returns the total number of messages for this publishID in the hospital.            
     * @throws Exception
     */
    public int putRibMessagesIntoHospital(
    	Object[] publishUIDKey,
        RibMessage ribMessage,
        String errorMessage)
        throws Exception;
    
}
