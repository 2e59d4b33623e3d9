/*
 * Enables the application by calling a system-management EJB with the argument "true", looking the
 * bean up through JNDI on first use. getRuntimeConfigManager caches the found bean in a field, so
 * later calls on the same action instance skip the lookup. perform logs before and after the call
 * and rethrows any failure with the cause's text appended.
 */
package com.norvivan.rib.management.adapters.client.action;

import com.oracle.retail.rib.management.SystemManagementService;
import com.norvivan.rib.ui.controller.Action;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;

public class EnableRibAppAction extends Action {

  SystemManagementService systemManagementService;

  private SystemManagementService getRuntimeConfigManager() {
    final String SYSTEM_MGMT_SVC_EJB_JNDI_NAME = "java:app/rib-simEJB/SystemManagementService";
    if (systemManagementService == null) {
      // look up the system management ejb once and cache it
      try {
        Context context = new InitialContext();
        systemManagementService = (SystemManagementService) context.lookup(SYSTEM_MGMT_SVC_EJB_JNDI_NAME);
      }
      catch (Exception e) {
        String eMsg = "Unable to look up ejb: " + SYSTEM_MGMT_SVC_EJB_JNDI_NAME;
        // A lookup failure becomes an unchecked exception, which perform also catches and wraps
        // again.
        throw new RuntimeException(eMsg, e);
      }
    }

    return systemManagementService;
  }

  @Override
  public String perform(HttpServletRequest request, String forward) throws Exception {
    try {
      LOG.debug("Calling service to enable application.");
      getRuntimeConfigManager().callService("true");
      LOG.debug("Application is enabled now.");
      return forward;
    }
    catch (Exception e) {
      LOG.error("Issue with enabling the application -", e);
      throw new Exception("Application can't be enabled " + e.toString());
    }
  }
}
