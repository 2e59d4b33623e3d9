package com.norvivan.rib.ui.controller;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for management console actions
 */
public abstract class Action {
   
   /**
    * getClass() resolves at runtime, so the logger is named after the concrete action subclass.
    */
   protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

   private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/ui/controller/Action.java,v 1.3 2007/05/17 22:00:08 jdoe Exp $";

   /**
    * Name of request parameter containing fully qualified class name of
    * action class to be invoked
    */
   public static final String ACTION_CLASS_NAME_PARAM = "actionClassName";

   /**
    * Name of request parameter containing name of page to be forwarded
    * to back to client
    */
   public static final String PAGE_FORWARD_PARAM = "pageForward";
   
   /**
    * Name of request parameter containing name of page to used
    * in case of error generating new page according to action parameters.
    */

   public static final String ERROR_PAGE_PARAM = "errorPage";

   /**
    * The controller uses this when the errorPage parameter is absent or empty.
    */
   public static final String DEFAULT_ERROR_PAGE = "/error.jsp";

   /**
    * Perform any actions on supplied {@link HttpServletRequest}
    * @param req
    *    the <code>HttpServletRequest</code> object containing request data
    *    for processing
    * @param forwardPage
    *    the <code>String</code> object containing request data for processing
    * @return
    *    the name of the JSP page to be forwarded back to the client
    * @throws Exception if unspecified error during action processing
    * occurs
    */
   public abstract String perform(HttpServletRequest req, String forwardPage)
      throws Exception;

   /**
    * The controller creates a new instance per request, so this logs the version string on every
    * request.
    */
   public Action() {
	   LOG.debug(VERSION_STR);

   }
}
