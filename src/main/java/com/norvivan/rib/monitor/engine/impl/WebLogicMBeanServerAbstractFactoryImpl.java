/*
 * Gets the WebLogic runtime MBeanServer through JNDI, using a new InitialContext on each call. The
 * result is stored in the server field, which both lookup helpers write and getMBeanServer reads.
 */
package com.norvivan.rib.monitor.engine.impl;

import javax.management.MBeanServer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class gets a reference to the mbean server managed by the BEA WebLogic Application server by looking up
 * its jndi, first locally and then remotely. If neither lookup succeeds, a RuntimeException is thrown.
 */ 

public class WebLogicMBeanServerAbstractFactoryImpl extends MBeanServerAbstractFactoryImpl {
    private MBeanServer server;

    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/impl/WebLogicMBeanServerAbstractFactoryImpl.java,v 1.6 2010/05/15 01:03:43 devuser1 Exp $";

    private static final Logger LOG = LoggerFactory.getLogger(WebLogicMBeanServerAbstractFactoryImpl.class);

    private static final String LOCAL_MBEAN_SERVER_JNDI = "java:comp/env/jmx/runtime";
    private static final String REMOTE_MBEAN_SERVER_JNDI = "java:comp/jmx/runtime";

    static {
        // Runs once when the class loads, so the version header is logged once rather than once
        // per instance.
        LOG.debug(VERSION_STR);
    }

    public MBeanServer getMBeanServer() throws Exception {

        Context ctx = new InitialContext();
        try {
            lookupMBeanServerLocally(ctx);

            // The field keeps the results of earlier calls, so if a later local lookup fails, the
            // earlier server is kept and the remote lookup is skipped.
            if (server == null) {
                lookupMBeanServerRemotely(ctx);
            }

            // Reached only after a lookup has run without throwing, because a failed remote lookup
            // throws before this line.
            LOG.debug("Weblogic server default domain(" + this.server.getDefaultDomain() + ").");

            return server;
        } finally {
            // The finally block closes the context on success and also when the remote lookup
            // throws.
            ctx.close();
        }
    }

    private void lookupMBeanServerLocally(Context ctx) {
        try {
            server = (MBeanServer) ctx.lookup(LOCAL_MBEAN_SERVER_JNDI);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Looked up MBeanServer locally.");
            }
        } catch (NamingException ignore) {
            // A failure here is only logged as a warning, which leaves the server field unchanged
            // for the null check in getMBeanServer.
            String msg = "Unable to lookup MBeanServer using JNDI(" + LOCAL_MBEAN_SERVER_JNDI + ").";
            LOG.warn(msg, ignore);
        }
    }

    private void lookupMBeanServerRemotely(Context ctx) {
        try {
            server = (MBeanServer) ctx.lookup(REMOTE_MBEAN_SERVER_JNDI);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Looked up MBeanServer remotely.");
            }
        } catch (NamingException namingException) {
            String msg = "Unable to lookup MBeanServer locally or remotely.";
            LOG.error(msg, namingException);

            // The NamingException is only logged above, and the thrown exception carries just this
            // message with no cause.
            throw new RuntimeException("Unable to find MBeanServer locally or remotely.");
        }
    }
}
