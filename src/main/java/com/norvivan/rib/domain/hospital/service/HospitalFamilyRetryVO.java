package com.norvivan.rib.domain.hospital.service;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hospital Family Retry Value Object Singleton
 * 
 */
public class HospitalFamilyRetryVO {
    
    private transient Logger LOG = LoggerFactory.getLogger(this.getClass());
    
    // Version String
    final static String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/HospitalFamilyRetryVO.java,v 1.3 2011/06/15 10:18:28 asmith Exp $";
    
    /** Explicitly set Serial Version UID. */
    private static final long serialVersionUID = 1;

    /** Private member variables */
    private static List<String> familyRetryAdapterNames = null;
    
    /** The variable to singleton */
    private static volatile HospitalFamilyRetryVO instance;
    
    /**
     * Returns the singleton of this object.
     * 
     * @return The instance of this HospitalFamilyRetryVO object
     */
    public static HospitalFamilyRetryVO getInstance() {
        // Double-checked locking. The volatile field lets threads that skip the lock see a fully
        // built instance.
        if (instance == null) {
            synchronized (HospitalFamilyRetryVO.class) {
                if (instance == null) {
                    instance = new HospitalFamilyRetryVO();
                }
            }
        }
        return instance;
    }
    
    /**
     * Private constructor so the singleton object cannot be created externally.
     */
    private HospitalFamilyRetryVO() {
        // Log this initialization of this value object.
        LOG.debug(VERSION_STR);
    }
    
    /**
     * Returns the Family Retry Adapter names
     * @return List of family retry adapter names
     */
    public List<String> getFamilyRetrierNames() {
        // Returns null until a setter call. The list lives in a static field, so every caller
        // shares the same one.
        return familyRetryAdapterNames;
    }
    
    /**
     * Sets the Family Retry Adapter names
     * @param familyRetrierNames List of family retry adapter names
     */
    public void setFamilyRetrierNames(List<String> familyRetrierNames) {
        // Stores the caller's list itself, not a copy. Later changes made through that reference
        // are seen by every reader.
        familyRetryAdapterNames = familyRetrierNames;
    }
    
} // End HospitalFamilyRetryVO Object Singleton
