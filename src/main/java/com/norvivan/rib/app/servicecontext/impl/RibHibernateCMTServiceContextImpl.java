package com.norvivan.rib.app.servicecontext.impl;

import com.norvivan.rib.domain.hospital.dao.impl.PersistenceManager;
import com.norvivan.rib.domain.servicecontext.ServiceContext;
import com.norvivan.rib.util.DBSynchronizationMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service context that flushes and closes the current thread's entity manager
 * when the work completes or is discarded.
 *
 */
public class RibHibernateCMTServiceContextImpl implements ServiceContext{

	/** Version String */
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/servicecontext/impl/RibHibernateCMTServiceContextImpl.java,v 1.6 2010/04/30 21:03:01 devuser2 Exp $";

	/** Logger. */
	protected Logger LOG = LoggerFactory.getLogger(getClass());

	/**
	 * Constructor.
	 */
	public RibHibernateCMTServiceContextImpl() {
		LOG.debug(VERSION_STR);
	}

	/**
	 * onCreate - logs the creation of this context.
	 */
	public void onCreate() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating " + this.getClass().getName());
		}
	}

	/**
	 * Flushes DB changes and closes the current entity manager.
	 *
	 */
	public final void onComplete() {
		// Closing the entity manager clears the entity manager held for the current thread.
		LOG.debug("Clearing RIB threadLocal instances.");
		// Flush must come before close; closing first would drop the pending changes instead of
		// writing them.
		PersistenceManager.flushCurrent();
		PersistenceManager.closeCurrentEntityManager();
	}

	/**
	 * Discards DB changes by closing the current entity manager without flushing.
	 */
	public final void onDiscard() {
		LOG.debug("Clearing RIB threadLocal instances.");
		// No flush here, so changes not yet written to the database are discarded.
		PersistenceManager.closeCurrentEntityManager();
	}

	/**
	 * Implementation does nothing.
	 */
	public void checkpoint() {
	}

	/**
	 * Always returns AUTO.
	 */
	public DBSynchronizationMode getDBSynchronizationMode() {
		// The value passed to setDBSynchronizationMode is ignored.
		return DBSynchronizationMode.AUTO;
	}

	/**
	 * Always returns 0.
	 */
	public int getReferenceCount() {
		// No references are counted, so this stays 0 even after resetReferenceCount().
		return 0;
	}

	/**
	 * Implementation does nothing.
	 */
	public void resetReferenceCount() {
	}

	/**
	 * Implementation does nothing.
	 */
	public void setDBSynchronizationMode(DBSynchronizationMode mode) {
	}
}
