package com.norvivan.rib.domain.servicecontext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an utility class to set/get the service context info on the current
 * thread. A ServiceContext instance is used by a service to pass any state that
 * the service may need for its transaction. This defaults state object is
 * retrieved by the callee (receiver) to initialize any state required for the
 * transaction.
 * 
 */
public class ServiceContextDispenser {
    private static Logger LOG = LoggerFactory
            .getLogger(ServiceContextDispenser.class);

    /**
     * This holds at most one dispenser per thread. It is created lazily by currentDispenser and is
     * never removed.
     */
    private static ThreadLocal<Object> threadLocalDispenser = new ThreadLocal<Object>();

    private ServiceContext context;

    private ServiceContextDispenser() {
    }

    public ServiceContext getContext() {
        return context;
    }

    /**
     * Creates a new ServiceContext, or uses an existing one if it already
     * exists.
     * 
     * @param ctx - the service context to initialize with.
     * @return the resulting ServiceContext instance.
     */
    static public ServiceContext createServiceContext(ServiceContext ctx) {
        ServiceContextDispenser dispenser = currentDispenser();
        dispenser.createContext(ctx);
        return dispenser.getContext();
    }

    /**
     * Creates a new ServiceContext, or uses an existing one if it
     * already exists.
     * @param ctx - service context to initialize with.
     */
    public void createContext(ServiceContext ctx) {
        // The given ctx is used only when no context is active on this thread. A nested create
        // ignores it and calls onCreate again on the outer context. A null ctx on the first create
        // fails at onCreate.
        if (context == null)
            initializeContextValue(ctx);
        context.onCreate();

    }

    protected void initializeContextValue(ServiceContext ctx) {
        context = ctx;
    }

    public static ServiceContextDispenser currentDispenser() {
        // Calling this always leaves the thread with a dispenser, creating one if needed.
        if (LOG.isDebugEnabled()) {
            LOG.debug("returning the current ThreadLocal ServiceContextDispenser");
        }
        ServiceContextDispenser dispenser = (ServiceContextDispenser) threadLocalDispenser
                .get();
        if (dispenser == null) {
            dispenser = new ServiceContextDispenser();
            threadLocalDispenser.set(dispenser);
        }
        return dispenser;
    }

    public static ServiceContext currentServiceContext() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("returning the current ThreadLocal ServiceContext");
        }
        // Unlike currentDispenser, this never creates a dispenser. Call it only after a context
        // was created on this thread. It returns null once the context has been completed or
        // discarded.
        ServiceContextDispenser dispenser = (ServiceContextDispenser) threadLocalDispenser
                .get();
        return dispenser.getContext();
    }

    /**
     * Complete the transaction for the service context.
     */
    static public void completeCurrent() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("/n*** ServiceContextDispenser.completeCurrent()");
        }
        ServiceContextDispenser dispenser = currentDispenser();
        dispenser.completeContext();
    }

    public void completeContext() {
        if (context != null) {
            // After onComplete, the context is dropped only when its count reports 0. Otherwise it
            // stays active for the enclosing create.
            context.onComplete();
            if (context.getReferenceCount() == 0)
                context = null;
        }
    }

    /**
     * Rollback the transaction for the service context.
     */
    static public void discardCurrent() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("/n*** ServiceContextDispenser.discardCurrent()");
        }
        ServiceContextDispenser dispenser = ServiceContextDispenser
                .currentDispenser();
        dispenser.discardContext();
    }

    public void discardContext() {
        if (context != null) {
            // Discard follows the same rule as complete. A context reporting a nonzero count
            // survives onDiscard.
            context.onDiscard();
            if (context.getReferenceCount() == 0)
                context = null;
        }
    }
}
