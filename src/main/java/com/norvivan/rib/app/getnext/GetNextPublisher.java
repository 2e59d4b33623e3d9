/*
 * Declares the get-next-and-publish operation and a ping as a RetailService. GetNextPublisherEjb
 * implements it by delegating both to GetNextPublisherCoreService.
 */
package com.norvivan.rib.app.getnext;

import com.norvivan.rib.binding.exception.PublishException;

import oracle.retail.integration.framework.common.service.RetailService;

public interface GetNextPublisher extends RetailService
{
    /**
     CVS versioning header.
     */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/getnext/GetNextPublisher.java,v 1.2 2010/04/30 21:03:05 devuser3 Exp $";

    /**
     * Returns the core service's boolean result; any failure is signalled as PublishException.
     */
    boolean getNextAndPublishMessages(String appName,
        String adaptorInstance,
        int maxChannelNumber) throws PublishException;

    String ping(String pingString);

}
