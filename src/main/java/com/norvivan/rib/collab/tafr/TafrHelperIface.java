/*
 * Contract for converting a batch of input RIB messages and publishing the results, reporting
 * failures as TafrException.
 */
package com.norvivan.rib.collab.tafr;

import com.norvivan.rib.domain.ribmessage.bo.RibMessages;

public interface TafrHelperIface{
    static final String VERSION_STR = 
                 "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/TafrHelperIface.java,v 1.3 2010/04/30 21:03:04 rlee Exp $";
    
    public void convertMessages(RibMessages msgsIn,
                                RibMessages msgsOut) throws TafrException;
}
