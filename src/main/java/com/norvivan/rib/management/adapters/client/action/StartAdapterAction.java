/*
 * Starts each adapter named in the "adapter" request parameters by invoking the MBean operation
 * startForced with no arguments. startAdapter builds each target name as "level=adapters," plus
 * the name under the getRibAppName() domain. Unlike the interval actions, names are used as sent,
 * without trimming or entity decoding. With no adapter parameter nothing is invoked and the
 * forward is still returned.
 */
package com.norvivan.rib.management.adapters.client.action;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;

/**
 * This action class is used to start an adapter.
 * This sets the adapter in run state so that it can receive and pick messages
 */

public class StartAdapterAction extends Action {
    
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/client/action/StartAdapterAction.java,v 1.6 2007/12/16 08:31:13 devuser Exp $";
    
    public StartAdapterAction() {
        LOG.debug(VERSION_STR);
    }
    
    @Override
    public String perform(HttpServletRequest request, String forward)
        throws Exception {
        try {
            
	        String adapters[] = request.getParameterValues("adapter");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invoking operation to start the adapters");
            }
            if (adapters != null) {
            	startAdapter(adapters);
            }
            return forward;
        } catch (Exception e) {
            LOG.error("Erorr in starting the adapter", e);
            throw new Exception("Erorr in starting the adapter...........................");
        }

    }

    protected synchronized void startAdapter(String[] adapters) throws Exception {
        String mbeanDomainName;
        mbeanDomainName = RibProperties.getInstance().getRibAppName();
        // Adapters are started in request order. If one call throws, the loop stops: those already
        // started stay started and the rest are not tried.
        for (int i=0; i<adapters.length; i++){
            MBeanAbstractFactory.invokeMBeanMethod("startForced",
                                                   mbeanDomainName, "level="+"adapters"+","+adapters[i],
                                                   new Object[] {}, new String[] {});
        }
    }

   
}
