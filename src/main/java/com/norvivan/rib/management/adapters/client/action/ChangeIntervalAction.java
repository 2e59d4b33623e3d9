/*
 * Reads an adapter object-name fragment and an interval from the request and invokes the MBean
 * operation changeInterval with that interval as a Long. perform sanitizes and decodes the request
 * values, then hands off to changeInterval. changeInterval builds the target name from the
 * getRibAppName() value as domain and "level=adapters," plus the fragment. Any failure is logged
 * with its cause and rethrown as a plain Exception carrying only a fixed message.
 */
package com.norvivan.rib.management.adapters.client.action;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;

import oracle.retail.integration.common.util.SecurityEnforcer;

/**
 * This action class is used to change the time delay (interval) of an adapter
 * through its MBean.
 */

public class ChangeIntervalAction extends Action {

  private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/client/action/ChangeIntervalAction.java,v 1.5 2007/12/16 08:31:13 devuser Exp $";

  public ChangeIntervalAction() {
    LOG.debug(VERSION_STR);
  }

  @Override
  public String perform(HttpServletRequest request, String forward) throws Exception {
    try {

      String adapters = SecurityEnforcer.applySecurityConstraintsForXss(request.getParameter("sourceAdapter"));
      // Restores HTML-encoded equals signs so the fragment keeps its key=value form, e.g.
      // "a&#x3D;b" becomes "a=b".
      if (adapters != null && adapters.contains("&#x3D;")) {
        adapters = adapters.replaceAll("&#x3D;", "=");
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug(
            "Invoking operation changeInterval for MBean  " + "rib-rms:appName=rib-rms,level=adapters," + adapters);
      }
      if (!SecurityEnforcer.applySecurityConstraintsForXss(request.getParameter("interval")).equals("")) {
        // Parses the raw parameter, not the sanitized one, and only when the sanitized value is
        // non-empty. A non-numeric value such as "5s" makes Long.valueOf throw, which the catch
        // below turns into the generic error.
        Long interval = Long.valueOf(request.getParameter("interval"));
        changeInterval(adapters, interval);
      }
      return forward;

    }
    catch (Exception e) {
      LOG.error("Erorr in changing the time delay of adapter.", e);
      throw new Exception("Erorr in changing the time delay of adapter....................");
    }

  }

  protected synchronized void changeInterval(String adapters, Long interval) throws Exception {

    String mbeanDomainName = RibProperties.getInstance().getRibAppName();
    MBeanAbstractFactory.invokeMBeanMethod("changeInterval", mbeanDomainName,
        "level=" + "adapters" + "," + adapters, new Object[] {interval}, new String[] {Long.class.getName()});

  }

}
