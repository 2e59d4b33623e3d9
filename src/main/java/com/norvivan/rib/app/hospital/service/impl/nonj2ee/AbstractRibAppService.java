package com.norvivan.rib.app.hospital.service.impl.nonj2ee;

import com.norvivan.rib.domain.servicecontext.RibServiceContext;
import com.norvivan.rib.domain.servicecontext.ServiceContextDispenser;

import oracle.retail.integration.framework.common.service.RetailService;
import oracle.retail.integration.framework.common.service.RetailServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation for the facade object of the hospital module.
 */
public abstract class AbstractRibAppService {
    /**
     * getClass() yields the concrete subclass, so log lines carry the subclass name rather than
     * this class.
     */
    protected Logger LOG = LoggerFactory.getLogger(getClass());

    // The String that holds a version of the code moderated by Source Code Control tool. 
    private static final String VERSION_STR = 
	"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/hospital/service/impl/nonj2ee/AbstractRibAppService.java,v 1.5 2010/04/30 21:03:07 jdoe Exp $";

    /**
     * Subclasses cast this to the core service type they pass to the constructor.
     */
    RetailService coreService;

    protected AbstractRibAppService(final Class<?> serviceClass) {
	LOG.debug(VERSION_STR);
	coreService = RetailServiceFactory.getService(serviceClass);
    }

    /**
     * Empty here; callers still invoke it from finally blocks, so a subclass override runs on both
     * success and failure.
     */
    protected void close() {
    
    }
    
    /**
     * Rollback the current transaction.
     */
    protected void rollback() {
	// Discards the current service context; commit completes the same context instead.
	ServiceContextDispenser.discardCurrent();
    }

    /**
     * Commit the current transaction.
     */
    protected void commit() {
	ServiceContextDispenser.completeCurrent();
    }

    /**
     * Populates the current service context with the given environment context.
     */
    protected void begin(final Object[] envContext) {
	((RibServiceContext) 
	 ServiceContextDispenser.currentServiceContext()).populateMe(envContext); 
    }
}
