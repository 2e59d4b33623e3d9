package com.norvivan.rib.j2ee;

import com.norvivan.rib.collab.MessageSelectorImpl;

/**
 * This class provides an "empty" implementation of MessageSelectorIface
 * for the RibCollabController for J2EE middleware.
 */
public class J2EEMessageSelector extends MessageSelectorImpl {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/J2EEMessageSelector.java,v 1.4 2007/06/12 18:03:32 devuser1 Exp $";

    public J2EEMessageSelector() {
        super();
        LOG.debug(VERSION_STR);
    }
    
    /**
     * Selectors are not used with J2EE middleware, so the value passed in is discarded and the
     * getter always returns null.
     */
    protected void setMessageSelector(String msgSelector) {
    }
    
    public String getMessageSelector() {
        return null;
    }    
}
