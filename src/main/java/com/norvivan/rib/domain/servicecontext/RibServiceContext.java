package com.norvivan.rib.domain.servicecontext;

import com.norvivan.rib.log.timings.TimingsLogger;

import java.util.Properties;

/**
 * Adds RIB specific context extensions to the base service
 * context interface.
 * 
 */
public interface RibServiceContext extends ServiceContext {
    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/servicecontext/RibServiceContext.java,v 1.4 2010/04/30 21:03:02 devuser Exp $";

    /**
     * Retrieves the RIB module name for this context.
     */
    public String getModuleName();
    /**
     * Retrieves the RIB sub-module name for this context.
     */
    public String getSubModuleName();

    /**
     * This returns the selector string built by the last setMessageSelector call.
     */
    public String getMessageSelector();

    /**
     * The thread value narrows the selector to one thread in addition to the group.
     */
    public void setMessageSelector(int threadValue, String group);

    public void setMessageSelector(String group);

    public String getQueueIdForJmsPublisher();
    public String getQueueIdForJmsSubscriber();
    public String getSubscribingTopicName();
    public String getPublishingTopicName();

    /**
     * Message selectors are built from this value. AbstractRibServiceContext derives it from the
     * module and sub-module names when none is set.
     */
    public String getLocationName();
    
    /**
     * Releases any internal resources used by the adapter. This method - as
     * the name suggests - is called when an adapter needs to shutdown.
     */
    public void shutdownAdapter();
    
    /**
     * Returns the configuration properties for the given type of
     * configuration used in Rib.
     * 
     * @param type
     *            : Config Property Type for which the specific properties
     *              are returned.
     * @return : Specific properties returned based on the type passed in
     *           the method.
     */
    public Properties getConfigProperties(String type);
    
    /**
     * Returns an instance of TimingsLogger for the calling adapter.
     * 
     * @return TimingsLogger instance for use to write the thread execution
     * times.
     */
    public TimingsLogger getTimingsLog();

    /**
     * In AbstractRibServiceContext these four methods share one flag. isSubscriber is always
     * !isPublisher there, and the last setter called wins.
     */
    public boolean isPublisher();

    public boolean isSubscriber();

    public void setPublisher(boolean pub);
    public void setSubscriber(boolean sub);
    
    /**
     * Populates this context from the given java objects.
     * 
     * @param parms An array of objects.
     * 
     * @throws RuntimeException for unsupported property.
     */
    public void populateMe(Object[] parms) throws RuntimeException;
    
}
