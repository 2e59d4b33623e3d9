package com.norvivan.rib.domain.hospital.bo.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that tracks whether an entity has been saved or loaded.
 */
public abstract class HospitalEntryBusinessObjectInterceptor {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/bo/impl/HospitalEntryBusinessObjectInterceptor.java,v 1.4 2010/04/30 21:03:07 jdoe Exp $";

    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
    /**
     * Starts false for a new object. onSave and onLoad set it true, and nothing here resets it to
     * false.
     */
    private boolean saved;

    /**
     * Default constructor for HospitalEntryBusinessObjectInterceptor
     */
    public HospitalEntryBusinessObjectInterceptor() {
        LOG.debug(VERSION_STR);
        saved = false;
    }

    /**
     * Marks the entity as saved
     */
    public void onSave() {
        saved = true;
    }

    /**
     * Marks a loaded entity as saved
     */
    public void onLoad() {
        saved = true;
    }
    
    /**
     * @return if entity is persisted
     */
    public boolean isSaved() {
    	return saved;
    }
}
