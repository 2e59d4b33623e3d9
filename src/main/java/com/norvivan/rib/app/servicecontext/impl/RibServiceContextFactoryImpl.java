package com.norvivan.rib.app.servicecontext.impl;

import com.norvivan.rib.domain.servicecontext.ServiceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to create instances of ribServiceContextImpl.
 */
public class RibServiceContextFactoryImpl {

	/** Version String */
	final static public String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/servicecontext/impl/RibServiceContextFactoryImpl.java,v 1.4 2010/04/30 21:03:01 devuser2 Exp $";

	/** Logger. */
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	/**
	 * Constructor.
	 */
	public RibServiceContextFactoryImpl() {
		LOG.debug(VERSION_STR);
	}

	/**
	 * Create an instance of service context implementation.
	 *
	 * @return an instance of service context.
	 */
	public final ServiceContext createServiceContext() {
		// Each call returns a new context; none is cached or shared, so each caller must call
		// onComplete() or onDiscard() on its own instance.
		return new RibHibernateCMTServiceContextImpl();
	}
}
