package com.norvivan.rib.app.hospital.service.impl.nonj2ee;

import com.norvivan.rib.app.hospital.service.HospitalPublisherRetryAppService;
import com.norvivan.rib.domain.hospital.service.HospitalPublisherRetryCoreService;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * Non-J2EE implementation for the facade object of the Publisher
 * hospital module.
 */
public class HospitalPublisherRetryAppServiceImpl extends AbstractRibAppService
    implements HospitalPublisherRetryAppService {

    // The String that holds a version of the code moderated by Source Code Control tool. 
    private static final String VERSION_STR = 
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/hospital/service/impl/nonj2ee/HospitalPublisherRetryAppServiceImpl.java,v 1.4 2007/12/04 17:56:30 bjones Exp $";

    /**
     * Hands the retry core service class to the base constructor, then logs this class's version
     * string.
     */
    public HospitalPublisherRetryAppServiceImpl() {
        super(HospitalPublisherRetryCoreService.class);
        LOG.debug(VERSION_STR);
    }

    /**
     * Retries the <code>RibMessages</code> in the hospital through the core service.
     * 
     * @param ribMessages - <code>RibMessages</code> containing the messages to be re-processed.
     * @return - the result of the core service.
     * @throws Exception
     */
    @Override
    public boolean retryMessagesInHospital(final RibMessages ribMessages)
       throws Exception {
        // Called outside any begin/commit pair; exceptions from the core service reach the caller
        // unchanged.
        return ((HospitalPublisherRetryCoreService) coreService).retryMessagesInHospital( ribMessages);
    }

    /**
     * Returns the core service's int result as is, with no begin, commit or rollback around the
     * call.
     */
    @Override
    public int garbageCollectHospital()
        throws Exception {
        return ((HospitalPublisherRetryCoreService) coreService).garbageCollectHospital();
    }
}
