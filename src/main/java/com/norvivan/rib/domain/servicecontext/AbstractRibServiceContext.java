package com.norvivan.rib.domain.servicecontext;

import com.norvivan.rib.collab.MessageSelector;
import com.norvivan.rib.collab.MessageSelectorImpl;
import com.norvivan.rib.collab.MiddlewareProviderType;
import com.norvivan.rib.log.timings.TimingsLogger;
import com.norvivan.rib.log.timings.TimingsLoggerFactory;

import java.util.Properties;

import oracle.retail.rib.common.exception.RetailSystemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation of RibServiceContext. This class implements the
 * abstract methods of RibServiceContext interface. Also, it provides
 * a constructor to pass a message oriented middleware and returns the
 * corresponding MessageSelector.
 *
 */
public abstract class AbstractRibServiceContext implements RibServiceContext {

    /**
     * Subclasses must still implement populateMe and getReferenceCount, which this class leaves to
     * them. The string is written to the debug log when each context is constructed.
     */
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/servicecontext/AbstractRibServiceContext.java,v 1.9 2010/05/20 22:21:42 devuser Exp $";

    /** Logger instance for debugging, error, info messages */
    protected final Logger LOG =
        LoggerFactory.getLogger(this.getClass());

    protected String moduleName;

    protected String subModuleName;

    protected MessageSelector msgSelector;

    protected String queueIdForJmsSubscriber;

    protected String queueIdForJmsPublisher;

    protected String subscribingTopicName;

    protected String publishingTopicName;

    /** Helper class for writting timings (times taken for thread execution).
     * Initialized to a default value, differentiate the implementation in child
     * class.
     */
    protected TimingsLogger timingsLog;

    protected String locationName;

    private boolean isAPublisher;

    /**
     * LOG is an instance field built with getClass(), so both it and the timings logger are named
     * after the concrete subclass, not this class. The selector's form depends on the given
     * middleware provider.
     */
    protected AbstractRibServiceContext(MiddlewareProviderType mom) {
        LOG.debug(VERSION_STR);
        timingsLog = TimingsLoggerFactory.getTimingsLogger(this.getClass());
        msgSelector = MessageSelectorImpl.createMessageSelector(mom);
    }

    @Override
    public String getMessageSelector() {
        return msgSelector.getMessageSelector();
    }

    @Override
    public void setMessageSelector(int threadValue, String group) {
        // The selector is built from getLocationName(), so set the location name, or the module
        // and sub-module names, before calling this.
        msgSelector.setMessageSelector(threadValue, getLocationName(), group);
    }

    @Override
    public void setMessageSelector(String group) {
        // Same as the threaded form but without a thread value. It also reads getLocationName() at
        // call time.
        msgSelector.setMessageSelector(getLocationName(), group);
    }

    @Override
    public String getQueueIdForJmsPublisher() {
        return queueIdForJmsPublisher;
    }

    protected void setQueueIdForJmsPublisher(String queueIdForJmsPublisher) {
        this.queueIdForJmsPublisher = queueIdForJmsPublisher;
    }

    @Override
    public String getQueueIdForJmsSubscriber() {
        return queueIdForJmsSubscriber;
    }

    protected void setQueueIdForJmsSubscriber(String queueIdForJmsSubscriber) {
        this.queueIdForJmsSubscriber = queueIdForJmsSubscriber;
    }

    @Override
    public String getSubscribingTopicName() {
        return subscribingTopicName;
    }

    protected void setSubscribingTopicName(String subscribingTopicName) {
        this.subscribingTopicName = subscribingTopicName;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    protected void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String getSubModuleName() {
        return subModuleName;
    }

    protected void setSubModuleName(String subModuleName) {
        this.subModuleName = subModuleName;
    }

    @Override
    public String getLocationName() {
        // Falls back to "module.submodule" when no explicit location is set. For example, module
        // "Alloc" and sub-module "pub" give "Alloc.pub". If those names are unset, string
        // concatenation yields "null.null".
        String retValue = null;
        if (locationName != null) {
            retValue = locationName;
        } else {
            retValue = getModuleName() + "." + getSubModuleName();
        }
        return retValue;
    }

    protected void setLocationName(String locationName) {
        this.locationName = locationName;
    }
    @Override
    public String getPublishingTopicName() {
        return publishingTopicName;
    }

    protected void setPublishingTopicName(String publishingTopicName) {
        this.publishingTopicName = publishingTopicName;
    }

    /**
     * Releases any internal resources used by the adapter. Not implemented
     * here; derived classes that need it override this method.
     */
    @Override
    public void shutdownAdapter() {
        // Calling this on a context that does not override it always throws.
        throw new UnsupportedOperationException(
        "shutdownAdapter() not implemented yet.");
    }

    /**
     * Returns the configuration properties for the given type. Not implemented
     * here; derived classes that need it override this method.
     *
     * @param type
     *            : Config Property Type for which the specific properties
     *              are returned.
     * @return : Specific properties returned based on the type passed in
     *           the method.
     */
    @Override
    public Properties getConfigProperties(String type) {
        // Always throws unless a subclass overrides it. Callers cannot expect an empty Properties
        // here.
        throw new UnsupportedOperationException("getConfigProperties() not implemented yet.");
    }

    /**
     * Returns the TimingsLogger created for this context.
     *
     * @return TimingsLogger instance for use to write the thread execution
     * times.
     */
    @Override
    public TimingsLogger getTimingsLog() {
        return timingsLog;
    }

    /**
     * Returns the boolean specifying whether the adapter is a publisher or not.
     * If the return is true, then the adapter is a publisher adapter, return
     * value of false represents a subscriber adapter.
     *
     * @return boolean specifying whether the adapter is a publisher or not.
     */
    @Override
    public boolean isPublisher() {
        // There is one flag for both roles. It defaults to false, so a new context is a
        // subscriber.
        return isAPublisher;
    }

    /**
     * Returns the boolean specifying whether the adapter is a subscriber or not.
     * If the return is true, then the adapter is a subscriber adapter, return
     * value of false represents a publisher adapter.
     *
     * @return boolean specifying whether the adapter is a subscriber or not.
     */
     @Override
     public boolean isSubscriber() {
        // This is always the opposite of isPublisher().
        return !isAPublisher;
    }

     /**
      * Allows to explicitly set the publisher status for this adapter. By
      * default it is 'false', implying a subscribing adapter.
      *
      * @param pub specifyin if this adapter is a publishing or a subscribing
      *            one. Setting this to 'true' implies a publishing adapter and
      *            'false' implies a subscribing adapter.
      */
     @Override
     public void setPublisher(boolean pub) {
         // This writes the same flag as setSubscriber. Whichever of the two is called last decides
         // the role.
         this.isAPublisher = pub;
     }

     /**
      * Allows to explicitly set the subscriber status for this adapter. By
      * default it is 'true', implying a subscribing adapter.
      *
      * @param sub specifyin if this adapter is a publishing or a subscribing
      *            one. Setting this to 'true' implies a subscribing adapter and
      *            'false' implies a publishing adapter.
      */
     @Override
     public void setSubscriber(boolean sub) {
         // Passing true makes the context a subscriber, so isPublisher() then returns false.
         this.isAPublisher = !sub;
     }

    // Following three methods will be overridded by derived class.
    @Override
    public abstract void onCreate() throws RetailSystemException;
    /**
     * These are redeclared with throws RetailSystemException, while ServiceContext declares no
     * checked exceptions. Java only permits that if RetailSystemException is unchecked.
     */
    @Override
    public abstract void onDiscard() throws RetailSystemException;
    @Override
    public abstract void onComplete() throws RetailSystemException;


}
