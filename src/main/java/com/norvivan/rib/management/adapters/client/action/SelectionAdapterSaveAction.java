/*
 * Replaces the set of adapters held in the current AdapterSelectionManager scope with those
 * submitted in the "adapter" request parameters and saves that set. perform clears the scope
 * first. addAndSaveAdapters then adds one AdaptorClassDef per trimmed name and saves once after
 * all are added. Failures are logged and rethrown with a fixed message.
 */
package com.norvivan.rib.management.adapters.client.action;

import com.norvivan.rib.j2ee.AdapterSelectionManager;
import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.ui.controller.Action;

import javax.servlet.http.HttpServletRequest;

/**
 * This action class is used to save the adapters selected into the current scope.
 * The previous selection is cleared before the new one is saved.
 */

public class SelectionAdapterSaveAction extends Action {
    
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/client/action/SelectionAdapterSaveAction.java,v 1.7 2017/05/26 08:31:13 builduser Exp $";
    
    public SelectionAdapterSaveAction() {
        LOG.debug(VERSION_STR);
    }
    
    @Override
    public String perform(HttpServletRequest request, String forward)
        throws Exception {
        try {
            
	        String adapters[] = request.getParameterValues("adapter");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invoking operation to write to file");
            }
            // The clear runs even when no adapter is submitted; in that case the scope is left
            // empty and no save is called.
            AdapterSelectionManager.currentInstance().clearAdapterClassDefInScopeInfo();
            if (adapters != null) {
            	addAndSaveAdapters(adapters);
            }
            return forward;
        } catch (Exception e) {
            LOG.error("Error in adding adapters in scope ",e);
            throw new Exception("Error in saving the adapters list ....................");
        }

    }

    protected synchronized void addAndSaveAdapters(String[] adapters) throws Exception {
        for (String adapter : adapters) {
            AdapterSelectionManager.currentInstance().
                addAdapterClassDefIntoCurrentScope(new AdaptorClassDef(adapter.trim()));
        }
        // Saving after the loop writes the full new set in one call; an exception while adding
        // skips the save.
        AdapterSelectionManager.currentInstance().saveAdapterClassDefInScopeInfo();
    }
   
}
