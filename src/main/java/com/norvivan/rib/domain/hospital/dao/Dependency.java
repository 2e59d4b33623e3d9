package com.norvivan.rib.domain.hospital.dao;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// This class is used by the HospitalDao class.  It is used to hold dependency
// information about a message that is to be sent to hospital.
/**
 *
 *	This class is used by the HospitalDao class.  It is used to hold dependency
 *	information about a message that is to be sent to hospital.
 */
public class Dependency {
    private static final String VERSION_STR = 
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/dao/Dependency.java,v 1.4 2007/12/04 17:56:33 devuser1 Exp $";

    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    private Set<String> dependencySet;
    
    /**
     * Keeps the caller's set itself, not a copy, so later changes to that set show up here.
     */
    protected Dependency(Set<String> reasonCodes) {
        LOG.debug(VERSION_STR);
        dependencySet = new HashSet<String>();
        dependencySet = reasonCodes;
    }

    /**
     * False when no set was given or it is empty; true once it holds any reason code.
     */
    public final boolean hasDependency() {
        if ((dependencySet != null) && (dependencySet.size() > 0)) {
            return true;
        }
        return false;
        
    }

    public final boolean hasDependency(String reasonCode) {
        return (dependencySet != null) && dependencySet.contains(reasonCode);
    }

    /**
     * Returns the held set itself, so changes made through it alter this dependency.
     */
    public final Set<String> getResonCodes()
    {
        return dependencySet;
        
    }

    @Override
    public final String toString() {
        return "dependency(" + hasDependency() + ") " + dependencySet;
    }
}
