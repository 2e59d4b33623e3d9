/*
 * Stops each adapter named in the "adapter" request parameters by invoking the no-argument MBean
 * operation stop. stopAdapter targets "level=adapters," plus each name as sent, under the
 * getRibAppName() domain. Being synchronized, it keeps two requests on the same action instance
 * from interleaving their loops. Without any adapter parameter no call is made.
 */
package com.norvivan.rib.management.adapters.client.action;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;

/**
 * This action class is used to stop an adapter.
 * This reset the adapter from run state so that it doesn't pick any new messages
 */

public class StopAdapterAction extends Action {
    
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/client/action/StopAdapterAction.java,v 1.7 2007/12/16 08:31:13 devuser Exp $";

    public StopAdapterAction() {
        LOG.debug(VERSION_STR);
    }
    
    @Override
    public String perform(HttpServletRequest request, String forward)
        throws Exception {
        try {
            
	        String adapters[] = request.getParameterValues(("adapter"));
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invoking operation to stop the adapters");
            }
            if (adapters != null) {
            	stopAdapter(adapters);
            }
            return forward;
        } catch (Exception e) {
            LOG.error("Error in stopping the adapter",e);
            throw new Exception("Error in stopping the adapter....................");
        }

    }

    protected synchronized void stopAdapter(String[] adapters) throws Exception {
        String mbeanDomainName;
        mbeanDomainName = RibProperties.getInstance().getRibAppName();
        // Stops run in request order. A failure ends the loop, leaving earlier adapters stopped
        // and later ones untouched, and perform reports only a generic error.
        for (int i=0; i<adapters.length; i++){
            MBeanAbstractFactory.invokeMBeanMethod("stop",
                                                   mbeanDomainName, "level="+"adapters"+","+adapters[i],
                                                   new Object[] {}, new String[] {});
        }
    }

}
