package com.norvivan.rib.app.hospital.service.impl.nonj2ee;

import com.norvivan.rib.app.hospital.service.HospitalSubscriberRetryAppService;
import com.norvivan.rib.domain.hospital.service.HospitalSubscriberRetryCoreService;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * Non-J2EE implementation for the facade object of the
 * subscriber hospital module that handles retry.
 */
public class HospitalSubscriberRetryAppServiceImpl extends AbstractRibAppService
    implements HospitalSubscriberRetryAppService {

    // The String that holds a version of the code moderated by Source Code Control tool. 
    private static final String VERSION_STR = 
	"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/hospital/service/impl/nonj2ee/HospitalSubscriberRetryAppServiceImpl.java,v 1.3 2007/04/16 04:09:04 asmith Exp $";

    /**
     * Hands the subscriber retry core service class to the base constructor, then logs this
     * class's version string.
     */
    public HospitalSubscriberRetryAppServiceImpl() {
        super(HospitalSubscriberRetryCoreService.class);
	LOG.debug(VERSION_STR);
    }

    /**
     * Attempts to redeliver the passed-in messages.
     */
    @Override
    public boolean retryMessagesInHospital( final RibMessages ribMessages)
        throws Exception {
        // No begin, commit or rollback wraps this call; core service exceptions pass straight
        // through.
        return ((HospitalSubscriberRetryCoreService) coreService).retryMessagesInHospital( ribMessages);
    }

    /**
     * Returns the core service's int result unchanged.
     */
    @Override
    public int garbageCollectHospital()
        throws Exception{
        return ((HospitalSubscriberRetryCoreService) coreService).garbageCollectHospital();
    }
}
