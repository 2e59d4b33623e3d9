/*
 * Keeps a process-wide map from adaptor id to its management object, so the object can be looked
 * up again after MgmtObjectRegisterManager registers it with JMX.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of management objects, keyed by adaptor id.
 */

public class MgmtObjectRegistry  {
      private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/MgmtObjectRegistry.java,v 1.4 2007/12/16 08:31:09 devuser2 Exp $";
    /**
     * set-up logger
     */
    private static Logger LOG = LoggerFactory.getLogger(MgmtObjectRegistry.class);

    /**
     * The one and only instance
     */
    private static MgmtObjectRegistry instance = new MgmtObjectRegistry();

    /**
     * Wrapped in a synchronized map so concurrent adds, lookups and removals need no extra
     * locking; one entry per adaptor id, a new add replacing the old object.
     */
    private Map<String,Object> mgmtObjects;

    private MgmtObjectRegistry() {
        LOG.debug(VERSION_STR);
        mgmtObjects = Collections.synchronizedMap(new HashMap<String,Object>());
    }

    /**
     *  getInstance
     *
     *  @return the singleton instance of the registry
     *
     */
    public synchronized static MgmtObjectRegistry getInstance() {
        return instance;
    }

    public void addMgmtObject(String adaptorId, Object mgmtObj) {
        mgmtObjects.put(adaptorId, mgmtObj);
    }

    /**
     * Returns null for an id that was never added or has been removed.
     */
    public Object getMgmtObject(String adaptorId) {
        return mgmtObjects.get(adaptorId);
    }

    public void removeMgmtObject(String adaptorId) {
        mgmtObjects.remove(adaptorId);
    }



}
