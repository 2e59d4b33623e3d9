/*
 * Serves as the base for java.util.Timer tasks that work for one adapter instance, leaving run to
 * subclasses. The adapter instance comes through its setter, which rejects null, and both shutdown
 * helpers need it set first, since they look up the adapter's management bean in the registry by
 * its string form. Alerts are built from a description plus the exception's message and stack
 * trace and handed to the publisher from the factory. Cancelling sets a flag that subclasses can
 * read as well as stopping the timer task.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.AbstractTimerAdapterMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.MgmtObjectRegistry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract representation of a
 * timer service task for an adapter.
 */
public abstract class AbstractTimerAdapterTask
    extends TimerTask
{
    
    /**
     * Source version string for the class
     */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/AbstractTimerAdapterTask.java,v 1.8 2009/03/13 22:10:13 devuser4 Exp $";

    /**
     * Logger for this class
     */
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * Internal indicator for the task cancellation.
     */
    protected boolean cancelTask;

    /**
     * The adapter instance this task runs for.
     */
    protected AdaptorInstance adapterInstance;

    /**
     * Constructor
     */
    public AbstractTimerAdapterTask()
    {
        super();
        LOG.debug(VERSION_STR);
    }

    /**
     * Return the adapterInstance.
     *
     * @return AdaptorInstance The adapterInstance.
     */
    public AdaptorInstance getAdapterInstance()
    {
        return this.adapterInstance;
    }

    /**
     * Sets the adapterInstance to id.
     *
     * @param id The adapterInstance to set.
     */
    public void setAdapterInstance(AdaptorInstance id)
    {
        // Null is refused because the shutdown helpers call toString on this field to find the
        // management bean.
        if (id == null)
        {
            throw new IllegalArgumentException("ID for AdapterInstance cannot be null.");
        }
        this.adapterInstance = id;
    }

    protected void publishAlert(String messageSubject, String errorDescription, Exception e)
    {
        // Lines in the alert body use the platform line separator rather than a fixed newline.
        final String NL = System.getProperty("line.separator");
        StringBuffer message = new StringBuffer();
        StringWriter out = new StringWriter();
        // The stack trace is captured into a string first so it can be embedded between the
        // root-cause markers below.
        e.printStackTrace(new PrintWriter(out));

        message.append(errorDescription);
        message.append(NL);
        message.append(NL);
        message.append(NL);
        message.append("=============Root Cause Begin====================");
        message.append(NL);
        message.append("Error Message : ").append(e.getMessage()).append(NL).append("Error StackTrace : ").append(
                out.toString());
        message.append(NL);
        message.append("=============Root Cause End====================");

        Alert alert = new Alert(messageSubject, message.toString());
        AlertPublisher alertPublisher = AlertPublisherFactory.getAlertPublisher();
        alertPublisher.publish(alert);
    }

    protected void performShutdown()
    {
        // The cast sits outside the try, so a registry entry of another type propagates a
        // ClassCastException; a missing entry gives null, whose stop call fails inside the try and
        // falls to the cancel branch.
        AbstractTimerAdapterMgmtBean jmxBean = (AbstractTimerAdapterMgmtBean)MgmtObjectRegistry.getInstance()
                .getMgmtObject(adapterInstance.toString());
        try
        {
            jmxBean.stop();
            LOG.error("Stopped adapter(" + adapterInstance + ") through jmx call.");
        }
        catch (Exception e)
        {
            LOG.error("Unable to stop adapter(" + adapterInstance + ") through jmx call.", e);
            // When the bean cannot stop the adapter, only this timer task is cancelled, so it gets
            // no further scheduled runs.
            this.cancel();
            LOG.debug("Stopped adapter(" + adapterInstance + ") forcefully.");
        }
    }

    /**
     * Stops the adapter through its management bean's stopOnly call; cancels this task if that fails.
     */
    protected void performShutdownOnly()
    {
        // Same lookup and fallback as performShutdown; only the bean method called differs.
        AbstractTimerAdapterMgmtBean jmxBean = (AbstractTimerAdapterMgmtBean)MgmtObjectRegistry.getInstance()
                .getMgmtObject(adapterInstance.toString());
        try
        {
            jmxBean.stopOnly();
            LOG.error("Stopped adapter(" + adapterInstance + ") through jmx call.");
        }
        catch (Exception e)
        {
            LOG.error("Unable to stop adapter(" + adapterInstance + ") through jmx call.", e);
            this.cancel();
            LOG.debug("Stopped adapter(" + adapterInstance + ") forcefully.");
        }
    }

    /**
     * Marks the task as cancelled and cancels the timer task.
     */
    @Override
    public boolean cancel()
    {
        // The flag is set before the timer cancellation so a run already in progress can see it;
        // super.cancel returns true only if it prevented scheduled executions.
        cancelTask = true;

        return super.cancel();
    }

}
