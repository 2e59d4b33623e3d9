/*
 * Declares the core contract for the RIB hospital: loading, saving and deleting HospitalEntry
 * records through a shared HospitalDao, and exposing the service's ReasonCode.
 */
package com.norvivan.rib.domain.hospital.service;

import com.norvivan.rib.domain.hospital.bo.HospitalEntry;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;

import oracle.retail.integration.framework.common.service.RetailService;

public interface HospitalCoreService  extends RetailService {
    
    /** Version string */
    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/HospitalCoreService.java,v 1.4 2010/04/30 21:03:06 jdoe Exp $";
    
    public HospitalEntry loadById(Long id);
    
    public void save(HospitalEntry hospitalEntry);
    
    public void delete(HospitalEntry hospitalEntry);
    
    public HospitalDao getHospitalDao();
    
    /**
     * The shown implementations return JMS_PUB for the publisher services, but the no-argument
     * HospitalCoreServiceImpl constructor leaves it null.
     */
    public ReasonCode getReasonCode();
    
}
