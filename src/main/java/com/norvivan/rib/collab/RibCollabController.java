package com.norvivan.rib.collab;

import com.norvivan.rib.collab.tafr.MessageRouterIface;
import com.norvivan.rib.j2ee.JmsLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for controllers whose identity lives in a JmsLocation built from the module and sub-module
 * names. Subclasses supply the message router and the queue IDs.
 */
public abstract class RibCollabController implements RibContext {
    
    private static final String VERSION_STR = 
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/RibCollabController.java,v 1.9 2007/12/04 17:56:27 devuser2 Exp $";
    
    // provide logging infra.-structure
    protected Logger LOG = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Set only by this class's constructor, and read by every accessor below. It is protected, so
     * a subclass that replaces it changes all of them.
     */
    protected JmsLocation jmsLocation;
    
    /**
     * getMessageRouter
     * This method returns the MessageRouter.
     * @return  - A MessageRouterIface object
     */
    @Override
    public abstract MessageRouterIface getMessageRouter();

    /**
     * getQueueIdForJmsPublisher -
     * This method is used to retrieve the the name of the queue that rib-core must drop
     * off published messages for foundation to publish to the external application.  
     * This name is used to select the publishing queue name key value (Queue_TO)
     * in Foundation Property file.
     */
    @Override
    public abstract String getQueueIdForJmsPublisher();
    /**
     * getQueueIdForJmsSubscriber -
     * This method is used to retrieve the the name of the queue that foundation must drop
     * off inbound messages for rib-core to receive.  This name is used to select the 
     * inbound queue name key value (Queue_FROM) in Foundation Property file.
     *
     */
    @Override
    public abstract String getQueueIdForJmsSubscriber();
    
    /**
     * getModuleName
     * This method is used to retrieve the module name, the application
     * name of the jms location.
     *
     * @return  - String containing the module name
     */
    public String getModuleName() {
        // Reads from jmsLocation rather than keeping the constructor argument, so the result is
        // whatever JmsLocation derives from the combined name.
        return jmsLocation.getAppName();
    }

    /**
     * getSubModuleName
     * This method is used to retrieve the name of the adapter instance
     * of the jms location.
     *
     * @return  - String containing the sub module name
     */
    @Override
    public String getSubModuleName() {
        // Like getModuleName, this is derived from the combined name and not stored separately.
        return jmsLocation.getAdaptorInstance().toString();
    }

    @Override
    public String getLocationName() {
        return jmsLocation.toString();
    }

    @Override
    public JmsLocation getJmsLocation() {
        return this.jmsLocation;
    }
        
    /**
     * Constructor: public RibCollabController
     * Parameters: moduleName - String arrived as, entity to associate with
     *                          retrieving this value for Oracle or J2EE use.
     *             subModuleName - String arrived as, Unique TAFR Adaptor name
     *                          to associate with this TAFR instance.
     *             mom - the middleware provider type (not used)
     */
    public RibCollabController(String moduleName, String subModuleName, MiddlewareProviderType mom) {
        LOG.debug(VERSION_STR);
        // The names are joined with an underscore, so "app" and "sub1" give "app_sub1". The mom
        // argument is ignored.
        this.jmsLocation = new JmsLocation(moduleName + "_" + subModuleName);
    }

}
