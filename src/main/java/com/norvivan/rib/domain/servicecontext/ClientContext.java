package com.norvivan.rib.domain.servicecontext;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**

 * This class is introduced to carry the context object (user, locale, etc) from
 * the caller task to called task's thread. This context object is typically set
 * by the caller/parent task and retrieved by the service/child task.
 * Context object is put  to a ThreadLocal by the caller and retrieved by
 * the service. setThreadInstance() and doGetThreadInstance() are used for
 * this purpose. Default object is created for the case the caller does not
 * set the object.
 *
 */
public class ClientContext {

    /**
     * All counter updates lock on ClientContext.class. An instance can be handed between threads,
     * so its referenceCount is shared state.
     */
    private static final Logger LOG =
        LoggerFactory.getLogger(ClientContext.class);

    // Contains default context object.
    private static ClientContext instance = new ClientContext();

    // Contains current, the current context object, object for a particular
    // transaction between the caller and the service. That is why it is a
    // thread local.
    private static final ThreadLocal<Object> threadLocalInstance =
        new ThreadLocal<Object>();

    // Reference count that allows multiple transactions to share context.
    protected transient int referenceCount = 0;

    /**
     * No method stores a value here, because setLocale ignores its argument.
     */
    private Locale userLocale;

    /**
     * Returns the default context object from the publically available method.
     *
     * @return the default context object from the publically available method.
     */
    public static ClientContext getInstance() {
        if (instance == null)
            instance = new ClientContext();
        return instance;
    }

    /** Sets the locale for this context. Currently does nothing.
     *@param locale is the locale to be set in the context
     */
    public void setLocale(Locale locale) {
        // Do nothing.
    }

    /**
     * Sets the current context object information for the given thread.
     * @param newInstance the new context object.
     */
    public static void setThreadInstance(ClientContext newInstance) {
        // The default instance only serves as the receiver. Only newInstance and the calling
        // thread's slot are changed.
        getInstance().doSetThreadInstance(newInstance);
    }

    /**
     * Gets the current context object for this thread.
     * @returns the current context object.
     * @exception IllegalStateException if the current context object for this
     * thread is null
     */
    ClientContext doGetThreadInstance() {
        if (LOG.isTraceEnabled())
            LOG.trace("Fetching thread instance of ClientContext for " +
                      Thread.currentThread());
        ClientContext instance;
        synchronized (ClientContext.class) {
            // This does not fall back to the default instance. A thread that has not called
            // setThreadInstance gets an exception.
            instance = (ClientContext) threadLocalInstance.get();
            if (instance == null) {
                if (LOG.isTraceEnabled())
                    ;
                throw new IllegalStateException("No ClientContext associated " +
                                                "with thread (did your " +
                                                "service call " +
                                                "setThreadInstance()?)");

            }
        }
        return instance;
    }

    /**
     * Sets the context and bump up the reference count.
     * @param newInstance the new context object.
     * @exception IllegalStateException if the given context info object is in
     * use by another thread, or if the current context object is not null.
     */
    void doSetThreadInstance(ClientContext newInstance) {
        synchronized (ClientContext.class) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Setting ClientContext for " +
                          Thread.currentThread() + " to " + newInstance);
            }
            // The same instance may be set again on the same thread. Each nested set adds one to
            // the count and needs its own clearThreadInstance.
            ClientContext ctx = (ClientContext) threadLocalInstance.get();
            // A different instance already bound to this thread is rejected. The thread must clear
            // until its count reaches 0 first.
            if (ctx != null && ctx != newInstance) {
                throw new IllegalStateException("Thread instance of " +
                                                "ClientContext already exists " +
                                                "(did another method forget " +
                                                "to call " +
                                                "clearThreadInstance()?)");
            }
            // A nonzero count on an unbound instance means another thread still holds it. Passing
            // null also fails, either here or on the check above.
            if (ctx == null && newInstance.referenceCount != 0) {
                throw new IllegalStateException("Given ClientContext is " +
                                                "already in use by another " +
                                                "thread: referenceCount = " +
                                                newInstance.referenceCount);
            }
            newInstance.referenceCount++;
            threadLocalInstance.set(newInstance);
            if (LOG.isTraceEnabled())
                LOG.trace("ClientContext reference count for " +
                          Thread.currentThread() + " is " +
                          newInstance.referenceCount);
        }
    }

    /**
     * Decrements the reference count.  Clears the current context object once
     * reference reaches 0.
     * @exception IllegalStateException if the reference goes negative.
     */
    void doClearThreadInstance() {
        synchronized (ClientContext.class) {
            ClientContext instance =
                (ClientContext) threadLocalInstance.get();
            if (instance != null) {
                // This is a no-op when the thread has nothing bound, so extra clears on an empty
                // thread do not throw.
                instance.referenceCount--;
                if (LOG.isTraceEnabled())
                    LOG.trace("Clearing ClientContext - reference count is " +
                              instance.referenceCount + " for " +
                              Thread.currentThread());
                if (instance.referenceCount == 0) {
                    if (LOG.isTraceEnabled())
                        LOG.trace("Clearing ClientContext for " +
                                  Thread.currentThread());
                    // The slot is emptied only at 0. For example, two sets followed by one clear
                    // leave the context bound with count 1.
                    threadLocalInstance.set(null);
                } else if (instance.referenceCount < 0) {
                    // This is reached when the count was already 0 while bound, e.g. after
                    // resetReferenceCount(). The instance then stays bound.
                    throw new IllegalStateException("Reference count for " +
                                                    "ClientContext is " +
                                                    "negative: " +
                                                    instance.referenceCount);
                }
            }
        }
    }

    /**
     * Decrements the reference count.  Clears the current context object once
     * reference reaches 0.
     * @exception IllegalStateException if the reference goes negative.
     */
    public static void clearThreadInstance() {
        getInstance().doClearThreadInstance();
    }

    /**
     * Resets the reference count to 0.
     */
    public void resetReferenceCount() {
        // Use this only while no thread has the instance bound. Otherwise a later clear drives the
        // count negative.
        referenceCount = 0;
    }

    /**
     * Fetches the reference count.
     */
    public int getReferenceCount() {
        // The field is transient, so a deserialized copy starts with a count of 0.
        return referenceCount;
    }

}
