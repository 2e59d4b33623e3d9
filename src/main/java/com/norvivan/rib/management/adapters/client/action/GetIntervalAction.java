/*
 * Reads an adapter's delay from its MBean and stores it as the request attribute "delayValue" for
 * the view behind the forward. perform sanitizes the adapterObjName parameter and decodes encoded
 * equals signs. delayInterval then invokes the no-argument getDelay operation on "level=adapters,"
 * plus that fragment under the getRibAppName() domain. Errors are logged with their cause and
 * rethrown with only a fixed message.
 */
package com.norvivan.rib.management.adapters.client.action;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;

import oracle.retail.integration.common.util.SecurityEnforcer;

/**
 * This action class is used to read the time delay (interval) of an adapter
 * from its MBean and put it on the request.
 */

public class GetIntervalAction extends Action {

  private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/client/action/GetIntervalAction.java,v 1.5 2007/12/16 08:31:13 devuser Exp $";

  public GetIntervalAction() {
    LOG.debug(VERSION_STR);
  }

  @Override
  public String perform(HttpServletRequest request, String forward) throws Exception {
    try {
      String adapters = SecurityEnforcer.applySecurityConstraintsForXss(request.getParameter("adapterObjName"));
      if (LOG.isDebugEnabled()) {
        LOG.debug("Invoking operation getDelay for MBean  " + "rib-rms:appName=rib-rms,level=adapters," + adapters);
      }
      // Decoding runs after the debug log, so the logged name still shows "&#x3D;" where the MBean
      // call sees "=".
      if (adapters != null && adapters.contains("&#x3D;")) {
        adapters = adapters.replaceAll("&#x3D;", "=");
      }
      Long delay = delayInterval(adapters);
      request.setAttribute("delayValue", delay);
      return forward;
    }
    catch (Exception e) {
      LOG.error("Erorr in retrieving the time delay of adapter.", e);
      throw new Exception("Erorr in retrieving the time delay of adapter..................");
    }

  }

  protected synchronized Long delayInterval(String adapters) throws Exception {

    String mbeanDomainName = RibProperties.getInstance().getRibAppName();
    Object value = MBeanAbstractFactory.invokeMBeanMethod("getDelay", mbeanDomainName,
        "level=" + "adapters" + "," + adapters, new Object[] {}, new String[] {});
    // The cast expects getDelay to return a Long or null; any other type raises
    // ClassCastException, which perform reports as the generic retrieval error.
    return (Long) value;
  }

}
