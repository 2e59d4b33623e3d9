/*
 * Renames or updates one RIB property from request parameters and reports the outcome through the
 * session attribute "errorMsg". Properties whose old name starts with "oauth2" are also mirrored
 * in JVM system properties. An "injector.service.appType" key forces a refresh of the cached
 * configuration for the subscriber package. Any exception, including a NullPointerException from a
 * missing propertyName or propertyValue, is logged and replaced by a generic one.
 */
package com.norvivan.rib.management.adapters.client.action;

import com.norvivan.rib.binding.subscriber.SubscriberCoreService;
import com.norvivan.rib.ui.controller.Action;
import com.norvivan.rib.util.RibProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.retail.integration.framework.common.service.CacheEngine;

/**
 * This class is used to save an edited property 
 * through the RIB properties.
 */
public class SavePropertyAction extends Action {
    
  /**
   * Method that is invoked from the controller
   *
   * @param request  HTTP Request we are processing
   * @param forward  forward to return on success
   *
   * @return the given forward
   */
  @Override
  public String perform(HttpServletRequest request, String forward)
      throws Exception {

    
    try {
    	HttpSession session = request.getSession();
        String propertyName = request.getParameter("propertyName");
        String propertyValue = request.getParameter("propertyValue");
        String updatedPropertyName = request.getParameter("updatedPropertyName");
        if (LOG.isDebugEnabled()) {
        	LOG.debug("Setting the property "+ propertyName + " value "+ propertyValue +". Updated property name is "+ updatedPropertyName);
        };
        // Example: renaming "oauth2.a" to "oauth2.b" clears "oauth2.a" and sets "oauth2.b" to the
        // value, while renaming it to "x" only clears it.
        if(updatedPropertyName!=null && !updatedPropertyName.isEmpty() && propertyName.startsWith("oauth2")){
            System.clearProperty(propertyName);
            if (updatedPropertyName.startsWith("oauth2")) {
                System.setProperty(updatedPropertyName, propertyValue);
            }
        }
        if( propertyName.isEmpty()|| propertyValue.isEmpty() || updatedPropertyName == null || updatedPropertyName.isEmpty()){
        	session.setAttribute("errorMsg", "Issue with updating , make sure either key or value is not null.");
        }
        // Placeholder texts are matched ignoring case. A successful update overwrites any error
        // message set just above, since both use the same session attribute.
        if(updatedPropertyName!=null && !updatedPropertyName.isEmpty() && !updatedPropertyName.equalsIgnoreCase("insert key here") && !updatedPropertyName.equalsIgnoreCase("insert value here") && !propertyValue.isEmpty()){
          RibProperties.instance().updateProperty(propertyName, propertyValue, updatedPropertyName);
          session.setAttribute("errorMsg", "Property Updated Successfully.");
        }
        if (propertyName.startsWith("injector.service.appType") && !propertyValue.isEmpty() ){
          //this is service injector app type
          LOG.info("Switching injector service app-type to " + propertyValue +".");
          // Passes the subscriber service's package name with the new app type so the cache for
          // that package is rebuilt.
          CacheEngine.forceUpdatePojoConfigCache(SubscriberCoreService.class.getPackage().getName(),propertyValue);
        } 
   }catch(Exception e){
	   LOG.error("RIB property edit action failed.",e);
	   throw new Exception("There is issue in updating rib property.");
   }

   return forward;
  }
  
}
