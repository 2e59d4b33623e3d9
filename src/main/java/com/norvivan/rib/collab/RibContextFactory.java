package com.norvivan.rib.collab;

import com.norvivan.rib.j2ee.J2eeCollabController;

import javax.naming.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one RibContext per thread in a ThreadLocal. A thread sees only the context that it set
 * itself.
 */
public final class RibContextFactory {

    // provide logging infra.-structure
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/RibContextFactory.java,v 1.5 2010/04/30 21:02:49 devuser3 Exp $";

    /**
     * Nothing clears this automatically. A pooled thread keeps its last context until
     * clearCurrentRibContext runs.
     */
    private static final ThreadLocal<RibContext> threadLocal =
        new ThreadLocal<RibContext>(); //share thread context

    /**
     * Constructor: private RibContextFactory
     * The factory is used only through its static methods.
     */
    private RibContextFactory() {
        LOG.debug(VERSION_STR);
    }

    /**
     * This method creates a RibContext and sets it as the context of the
     * current thread.
     */
    public static RibContext createRibContext(String applicationName,
                                              String adapterName,
                                              Context jndiContext) {
        // Always builds a J2eeCollabController, and replaces any context this thread already had.
        RibContext ribContext = null;
        ribContext =
                new J2eeCollabController(applicationName, adapterName, jndiContext);
        threadLocal.set(ribContext);
        return ribContext;
    }
    
    /**
     * This method sets the RibContext of the current thread
     * @param ribContext The RibContext to set at the current scope.
     */
    public static void setCurrentRibContext(RibContext ribContext) {
        threadLocal.set(ribContext);
    }
    
    /**
     * This method retrieves the RibContext of the current thread.
     * @return RibContext for the current scope
     */
    public static RibContext getCurrentRibContext() {
        // Throws rather than returning null when no context was set or after it was cleared.
        RibContext ribContext = threadLocal.get();
        if (ribContext == null) {
            throw new RuntimeException("RibContext has not been set.");
        }
        return ribContext;
    }
    
    public static void clearCurrentRibContext() {
        // After this, getCurrentRibContext throws on this thread until a context is set again.
        threadLocal.set(null);
    }
}
