package com.norvivan.rib.app.hospital.service.impl.nonj2ee;

import com.norvivan.rib.app.hospital.service.HospitalPublisherAppService;
import com.norvivan.rib.domain.hospital.service.HospitalPublisherCoreService;
import com.norvivan.rib.domain.hospital.service.ReasonCode;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

/**
 * Service that publishes a RibMessage to the hospital.
 */
public class HospitalPublisherAppServiceImpl extends AbstractRibAppService
    implements HospitalPublisherAppService {

    // The String that holds a version of the code moderated by Source Code Control tool. 
    private static final String VERSION_STR = 
	"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/hospital/service/impl/nonj2ee/HospitalPublisherAppServiceImpl.java,v 1.4 2007/04/16 04:09:04 asmith Exp $";
 
    /**
     * Hands the core service interface class to the base constructor, then logs this class's
     * version string.
     */
    public HospitalPublisherAppServiceImpl() {
        super( HospitalPublisherCoreService.class);
	LOG.debug( VERSION_STR);
    }

   @Override
   public boolean checkRibMessagesForDependencyInHospital( final Object[] envContext, final RibMessage ribMessage,
	                                                 final ReasonCode reasonCode)
	throws Exception {
	// Reached only when the core call and commit both succeed; any exception is rethrown instead.
	boolean retValue = true; 
        try {
            // The context must hold envContext before the core check runs.
            begin(envContext); 
            retValue = ((HospitalPublisherCoreService) coreService).checkRibMessagesForDependencyInHospital( ribMessage, reasonCode);
            
	    // commit happens if hospital did not have any exceptions
	    commit();
	} catch(final Exception e) {
	    // in case of any exceptions from the Hospital
	    rollback();            
	    // Rollback runs first, then the original exception goes to the caller. If rollback itself
	    // throws, that exception replaces it.
	    throw e;
	} finally {
            // Runs after both the commit path and the rethrow path.
            close();
	}
        return retValue;    
    }
 

   @Override
   public int putRibMessagesIntoHospital(final Object[] envContext,final RibMessage ribMessage, String errorString)
	throws Exception {
           // Calls the core service with no begin, commit or rollback, so the current service
           // context is neither populated nor completed here.
           return ((HospitalPublisherCoreService) coreService).putRibMessagesIntoHospital( ribMessage, errorString);
    }    
}
