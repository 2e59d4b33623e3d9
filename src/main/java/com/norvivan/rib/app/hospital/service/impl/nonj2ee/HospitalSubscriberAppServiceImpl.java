package com.norvivan.rib.app.hospital.service.impl.nonj2ee;

import com.norvivan.rib.app.hospital.service.HospitalSubscriberAppService;
import com.norvivan.rib.domain.hospital.service.HospitalSubscriberCoreService;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHandler;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

/**
 * Non-J2EE implementation for the facade object of the Subscriber
 * hospital module.
 */
public class HospitalSubscriberAppServiceImpl extends AbstractRibAppService
    implements HospitalSubscriberAppService {

    // The String that holds a version of the code moderated by Source Code Control tool. 
    private static final String VERSION_STR = 
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/hospital/service/impl/nonj2ee/HospitalSubscriberAppServiceImpl.java,v 1.4 2007/12/04 17:56:31 bjones Exp $";

    /**
     * Hands the subscriber core service class to the base constructor, then logs this class's
     * version string.
     */
    public HospitalSubscriberAppServiceImpl() {
        super(HospitalSubscriberCoreService.class);
        LOG.debug(VERSION_STR);
    }

    /**
     * Hands the messages to the subscriber core service for processing.
     */
    @Override
    public void doMessage( final RibMessages ribMessages, final RibMessageHandler ribMessageHandler)
        throws Exception {
        ((HospitalSubscriberCoreService) coreService).doMessage( ribMessages, ribMessageHandler);
    }

    /**
     * Declares no checked exception, so anything the core service throws here must be unchecked.
     * No begin, commit or rollback wraps it.
     */
    @Override
    public void notOkToRemove() {
        ((HospitalSubscriberCoreService) coreService).notOkToRemove();
    }
}
