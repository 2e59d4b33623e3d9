package com.norvivan.rib.ui.controller;

import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.retail.integration.common.util.SecurityEnforcer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes post requests from management console. The request should be of the form<br> 
 *   .../management?pageForward=<jsp-page><br> 
 *                 &actionClassName=<fully-qualified-action-class-name>
 *                 &errorPage=<error-page>
 *
 *  The pageForward if is a mandatory parameter. It will be used to create the next jsp 
 *  page from the given action classes name.
 *  The errorPage parameter is an optional parameter.
 *  If its not mentioned by default /error.jsp is used.
 *    
 */
public class RibManagerController extends HttpServlet {
	
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/ui/controller/RibManagerController.java,v 1.7 2011/07/25 20:51:08 rroe Exp $";

	private static final long serialVersionUID = 1L;
   
    private static final String PREFIX_MANAGEMENT = "management";

    // whitelisted forward pages
    private static final Map<String, String> whitelistedFwdPageMap = new HashMap<String, String>(); 

    /**
     * These are the only accepted errorPage values. Each key maps to its page path with a leading
     * slash, and keys are matched as exact strings.
     */
    private static final Map<String, String> whitelistedErrorPageMap = new HashMap<String, String>();
    
    static {
	// Each page is listed with and without a leading slash because lookup is an exact string
	// match.
	whitelistedFwdPageMap.put("index.jsp", "index.jsp");
        whitelistedFwdPageMap.put("/index.jsp", "/index.jsp");
        whitelistedFwdPageMap.put("/rib_log_manager.jsp", "/rib_log_manager.jsp");
	whitelistedFwdPageMap.put("rib_log_manager.jsp", "rib_log_manager.jsp");
	whitelistedFwdPageMap.put("/rib_adapter_manager.jsp", "/rib_adapter_manager.jsp");
	whitelistedFwdPageMap.put("rib_adapter_manager.jsp", "rib_adapter_manager.jsp");
	whitelistedFwdPageMap.put("/rib_adapter_selection.jsp", "/rib_adapter_selection.jsp");
	whitelistedFwdPageMap.put("rib_adapter_selection.jsp", "rib_adapter_selection.jsp");
	whitelistedFwdPageMap.put("/rib_system_options.jsp", "/rib_system_options.jsp");
	whitelistedFwdPageMap.put("rib_system_options.jsp", "rib_system_options.jsp");
	whitelistedFwdPageMap.put("/rib_manager_hospital_edit.jsp", "/rib_manager_hospital_edit.jsp");
	whitelistedFwdPageMap.put("rib_manager_hospital_edit.jsp", "rib_manager_hospital_edit.jsp");
	whitelistedFwdPageMap.put("/rib_adapter_logs.jsp", "/rib_adapter_logs.jsp");
	whitelistedFwdPageMap.put("rib_adapter_logs.jsp", "rib_adapter_logs.jsp");
	whitelistedFwdPageMap.put("rib_manage_configuration.jsp", "rib_manage_configuration.jsp");
	whitelistedFwdPageMap.put("/rib_manage_configuration.jsp", "/rib_manage_configuration.jsp");
    whitelistedFwdPageMap.put("rib_services_health_check.jsp", "rib_services_health_check.jsp");
    whitelistedFwdPageMap.put("/rib_services_health_check.jsp", "/rib_services_health_check.jsp");
    whitelistedFwdPageMap.put("rib_rest_services_health_check.jsp", "rib_rest_services_health_check.jsp");
    whitelistedFwdPageMap.put("/rib_rest_services_health_check.jsp", "/rib_rest_services_health_check.jsp");
    whitelistedFwdPageMap.put("rib_poison_message_manager.jsp", "rib_poison_message_manager.jsp");
    whitelistedFwdPageMap.put("/rib_poison_message_manager.jsp", "/rib_poison_message_manager.jsp");
	
	whitelistedErrorPageMap.put("/error.jsp", "/error.jsp");
	whitelistedErrorPageMap.put("error.jsp", "/error.jsp");
	whitelistedErrorPageMap.put("global_errors.jsp", "/global_errors.jsp");
	whitelistedErrorPageMap.put("/global_errors.jsp", "/global_errors.jsp");
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException {

    	// Binds this thread's logging to the "management" logger. The finally block undoes it on
    	// every exit path.
    	Logger LOG = getSafeLog(PREFIX_MANAGEMENT);

        LOG.debug(VERSION_STR);
        
        String errorMsg = null;
        String logoutPage = "/logout.jsp";
        String actionClassName = 
        	SecurityEnforcer.applySecurityConstraintsForXss(req.getParameter(Action.ACTION_CLASS_NAME_PARAM));
        String forward = 
        	SecurityEnforcer.applySecurityConstraintsForXss(req.getParameter(Action.PAGE_FORWARD_PARAM), Arrays.asList("/"));
        String errorPage =
        	SecurityEnforcer.applySecurityConstraintsForXss(req.getParameter(Action.ERROR_PAGE_PARAM), Arrays.asList("/"));

        try {
        	if(errorPage == null || errorPage.equals(""))
        	{	
        		//set to default error page
        		errorPage = Action.DEFAULT_ERROR_PAGE;
        	} else {
        		// A value not in the whitelist falls back to the default page.
        		errorPage = whitelistedErrorPageMap.get(errorPage);
        		if (errorPage == null) {
        			errorPage = Action.DEFAULT_ERROR_PAGE;
        		}
        	}
        	
        	// An unlisted page becomes null and is then rejected below as "page forward not
        	// specified".
        	LOG.debug("Forward page before whitelisting is(" + forward + ").");
        	//whitelist the forward page
        	forward = whitelistedFwdPageMap.get(forward);
        	LOG.debug("Forward page after whitelisting is(" + forward + ").");
        	
            // Both checks run after whitelisting, so any unlisted value ends up here.
            if (actionClassName == null || actionClassName.equals("")) {
                errorMsg = "action class name not specified";
                throw new Exception(errorMsg);
            }

            if (forward == null || forward.equals("")) {
                errorMsg = "page forward not specified";
                throw new Exception(errorMsg);
            }

            try {
                // load without initializing, so only Action subclasses are ever instantiated
                Class<?> actionClass = Class.forName(actionClassName, false, RibManagerController.class.getClassLoader());
                // This check runs before newInstance, so no class outside the Action hierarchy is
                // instantiated.
                if (!Action.class.isAssignableFrom(actionClass)) {
                    errorMsg = "not an action class: " + actionClassName;
                    throw new Exception(errorMsg);
                }

                // perform receives the whitelisted page, and its return value becomes the forward
                // target.
                forward = ((Action)actionClass.newInstance()).perform
                    (req, forward);
                
                // With no authenticated principal, the logout page replaces whatever perform
                // returned, though the action has already run.
                if( req.getUserPrincipal() == null) {
                	forward = logoutPage;
                }
                getServletContext().getRequestDispatcher(forward).forward(req, res);
            }
            catch (ClassNotFoundException ce) {
                errorMsg = "class not found: " + actionClassName;
                throw new Exception(errorMsg);
            }

        } catch (Exception e) {

            // errorMsg keeps the specific text set above. The request attribute carries the
            // exception's own message, which is the same for the checks thrown here.
            if (errorMsg == null) {
                errorMsg = e.getLocalizedMessage();
            }

            LOG.error("ribManagerError", e);
            e.printStackTrace();
            req.setAttribute("ribManagerError", e.getLocalizedMessage());
            
            forward = errorPage;
            // If this forward fails, the exception leaves doPost after the finally block runs.
            getServletContext().getRequestDispatcher(forward).forward(req, res);
        } finally {
        	Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
        }


    }
    
    /**
     * Returns the named logger after making it this thread's current logger.
     */
    private Logger getSafeLog(final String logName) {
    	// Upon getting this logger, this thread will now be directed to use this logger for its logging needs
    	// during the lifetime of this thread.
    	Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(logName);
    	return LoggerFactory.getLogger(logName);
    }
}
