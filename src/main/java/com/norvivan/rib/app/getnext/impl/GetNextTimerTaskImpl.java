/*
 * Runs one scheduled GetNext publishing pass for a single adapter instance. On each timer tick it
 * checks dynamic adapter selection and binds an adapter-named logger to the thread. It then calls
 * the GetNext publisher service repeatedly until the service reports nothing more was published or
 * the task is cancelled. If a fatal PublishException turns up in the cause chain, the messages are
 * written to a file, the adapter shuts down, an alert is sent and the error is rethrown. Other
 * failures count toward a threshold before the same shutdown and alert. The inUse flag makes a
 * tick that arrives during a running pass skip its work, and setMaxChannelNumber must be given a
 * value of at least 1 before run.
 */
package com.norvivan.rib.app.getnext.impl;

import com.oracle.retail.integration.common.logging.LoggerRegistry;
import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.app.getnext.GetNextPublisher;
import com.norvivan.rib.binding.exception.PublishException;
import com.norvivan.rib.j2ee.AbstractPublisherTimerAdapterTask;
import com.norvivan.rib.j2ee.AdapterSelectionManager;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.formatters.DateFormatter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.retail.integration.framework.common.service.RetailServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class GetNextTimerTaskImpl
    extends AbstractPublisherTimerAdapterTask
{

    public static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/"
        + "Rib_Support/src/com/norvivan/rib/app/getnext/impl/"
        + "GetNextTimerTaskImpl.java,v 1.18 2010/05/06 01:37:12 devuser Exp $";
    /**
     * Not static: getSafeLog replaces this with a logger named after the adapter instance on each
     * run.
     */
    protected Logger LOGGER =
        LoggerFactory.getLogger(PREFIX_PUBLISHER);
    private static final String PREFIX_PUBLISHER = "publisher";
    private Context jndiContext;
    /**
     * Set for the whole of a pass so that an overlapping tick only logs a warning instead of
     * starting a second pass.
     */
    private boolean inUse;
    /**
     * Starts at the int default of 0, which validateInput rejects, so the setter must be called
     * before the first run.
     */
    private int maxChannelNumber;
    private final String appName;
    private int abortAfterNumberOfErrors;
    /**
     * Only reset when a shutdown is triggered, never after a successful pass, so failures that are
     * not consecutive still add up toward the threshold.
     */
    private int fatalErrorCount;

    /**
     * Constructor.
     * Logs the version string.
     */
    public GetNextTimerTaskImpl() {
        super();
        LOGGER.debug(VERSION_STR);

        /**
         * When remote PL/SQL is enabled, a configurable number of errors
         * is allowed before shutting down; otherwise the first error aborts.
         */
        abortAfterNumberOfErrors = RibProperties.instance().isRemotePlsqlEnabled() ? 
            Integer.getInteger("remote.plsql.abortAfterNumberOfErrors", 20)
            : 1;
        // With remote PL/SQL enabled and no remote.plsql.abortAfterNumberOfErrors system property,
        // the threshold is 20, so the twentieth counted failure shuts down; otherwise the
        // threshold is 1 and the first failure does.
        fatalErrorCount = 0;
        
        try {
            // appName is final, so the catch must throw rather than leave it unassigned; a missing
            // name makes construction itself fail.
            appName = RibProperties.getInstance().getRibAppName();
        }
        catch (IOException e) {
            String eMsg = "Unable to get appName from rib properties file.";
            LOGGER.error("Unable to get appName from rib properties file.", e);
            throw new RuntimeException("Unable to get appName from rib properties file.", e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.norvivan.rib.j2ee.AbstractPublisherTimerAdapterTask#run()
     */
    @Override
    public final void run() {
        // Registers the adapter logger for this thread; each path out of run below pairs this with
        // releaseSafeLog.
        this.LOGGER = this.getSafeLog();

        if (AdapterSelectionManager.isDynamicAdapterClassDefSelectionEnabled()) {
            AdapterSelectionManager adapterSelectionManager =
                AdapterSelectionManager.currentInstance();
            
            // A null adapterInstance passes null as the class definition, and the manager decides
            // whether that is in scope.
            if (!adapterSelectionManager.isAdapterClassDefInScope(
                    adapterInstance == null ? null : adapterInstance.getAdaptorClassDef())) {
                // Not interested in handling this event
                releaseSafeLog();
                return;
            }
        } else {
            LOG.debug("No dynamic adapter selection so process event.");
        }
        

        if (!inUse) {
            try {
                inUse = true;
                // If adapterInstance is null this throws a NullPointerException, which the catch
                // below handles as a non-fatal, counted failure.
                String adapterKeyForLog = adapterInstance.toString();
                LoggerRegistry instance =
                    LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM);
                // The registered level is only written to the log here; this method does not apply
                // it.
                String loggerLevel = instance.get(adapterKeyForLog);
                
                LOGGER.info(">>>>>>>>>>>>>>>Setting logger<<<"
                    + Thread.currentThread().getName()
                    + "<<<<<<<<<<<<<<<<<"
                    + " adapterKeyForLog("
                    + adapterKeyForLog
                    + ")"
                    + " loggerLevel("
                    + loggerLevel
                    + ")"
                    + " logLevelFromMdc("
                    + MDC.get("level")
                    + ")"
                    + "."
                    );
                LOGGER.debug(">>>>>>>>>>>>>>>Time's up!<<<"
                    + Thread.currentThread().getName()
                    + "<<<<<<<<<<<<<<<<<");
                // Created once and then reused from the field on later runs.
                jndiContext = getJndiContext();
                LOGGER.debug("Using Jndi context = " + jndiContext);
                callGetNextService();
                LOGGER.debug(">>>>>>>>>>>>>>>Time's up done.<<<"
                    + Thread.currentThread().getName()
                    + "<<<<<<<<<<<<<<<<<");
            } catch (Throwable t) {
                LOGGER.error("GetNextPublisher Service call failed.", t);
                // Only a PublishException flagged as fatal is returned, so any other failure takes
                // the counting branch.
                PublishException pubException = this.findFatalExceptionInExceptionRootCauseChain(t);
                if (null != pubException && pubException.isFatalError()) {
                    LOGGER.error("Message could not be published to JMS"
                                    + " and could not be inserted into error hospital for master/slave setup"
                                    +" hence writing into file");

                    // The messages are saved to a file before shutdown, because they could reach
                    // neither JMS nor the error hospital.
                    writeToFile(pubException.getRibMessagesXml(), pubException);
                    performShutdown();
                    sendShutdownAlert(t);
                    throw new RuntimeException("GetNextPublisher Service call failed.", t);
                } else {
                    // Example with a threshold of 20: failures 1 to 19 only log the warning below,
                    // and failure 20 shuts down, alerts, resets the count and rethrows.
                    fatalErrorCount++;
                    if (fatalErrorCount >= abortAfterNumberOfErrors) {
                        this.performShutdownOnly();
                        sendShutdownAlert(t);
                        fatalErrorCount = 0;
                        throw new RuntimeException("GetNextPublisher Service call failed.", t);
                    }
                    LOGGER.warn("GetNextPublisher Service timer not aborting yet"
                                    + " as fatalErrorCount(" + fatalErrorCount +")"
                                    + " is less than abortAfterNumberOfErrors(" + abortAfterNumberOfErrors + ").");
                }
            }
            finally {
                // Runs after both success and rethrow, so the next tick can proceed and the thread
                // logger does not leak into other work.
                inUse = false;
                releaseSafeLog();
            }
        } else {
            LOGGER.warn("Timer ignored, we don't want to overload the server.");
            releaseSafeLog();
        }
    }

    /**
     * 
     * @param e The exception from which to find the root cause.
     * @return Fatal {@link PublishException} or <code>null</code>.
     */
    private PublishException findFatalExceptionInExceptionRootCauseChain(Throwable e) {
        Throwable cause = null;
        Throwable result = e;
        PublishException pubException = null;

        // The walk starts at e's cause, not at e itself, and stops when a cause is null or refers
        // to itself. For example, RuntimeException wrapping a fatal PublishException returns that
        // PublishException, but a fatal PublishException passed in directly yields null.
        while(null != (cause = result.getCause())  && result != cause ) {
            result = cause;
            if (result instanceof PublishException && ((PublishException)result).isFatalError()) {
                pubException = (PublishException)result;
                break;
            }
        }
        return pubException;
    }

    private void sendShutdownAlert(Throwable excep) {
        // Identifies the adapter as appName_adapterInstance, the same form that writeToFile
        // records as the class definition location.
        String subject = 
            "Shutting down the RIB publishing adapter " 
            + appName + "_" 
            + adapterInstance + ".";
        String messageData = 
            "An exception occurred during GetNext service call. "
            + subject;
        
        StringWriter out = new StringWriter();
        // Captures the full stack trace as text so it can be embedded in the alert body.
        excep.printStackTrace(new PrintWriter(out));

        StringBuffer alertData = new StringBuffer();
        String NL = System.getProperty("line.separator");
        
        alertData.append(messageData).append(NL).append(NL).append(NL)
            .append("=============Root Cause Begin====================")
            .append(NL)
            .append("Error Message : ").append(excep.getMessage())
            .append(NL)
            .append("Error StackTrace : ").append(out.toString())
            .append(NL)
            .append("=============Root Cause End====================");

        AlertPublisher alerter = AlertPublisherFactory.getAlertPublisher();
        Alert alert = new Alert(subject, alertData.toString());
        alerter.publish(alert);
    }
    
    private Logger getSafeLog(){
        // With no adapter instance, the current logger is kept and returned unchanged, and no
        // thread logger is registered.
        if (this.adapterInstance != null){
            String name = adapterInstance.toString();
            String logName = name;
            Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(logName);
            LOGGER = LoggerFactory.getLogger(logName);
        }else {
            if(LOGGER != null){
                LOGGER.warn("Unable to create correct logger as adapterInstance is null.");
            }
        }
        return LOGGER;
    }

    private void releaseSafeLog(){
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
    }

    private Context getJndiContext() {
        try {
            // NamingException is wrapped unchecked, so it reaches run's catch as a non-fatal
            // failure unless its cause chain holds a fatal PublishException.
            if (jndiContext == null) {
                jndiContext = new InitialContext();
            }
        } catch (NamingException e) {
            LOGGER.error("Error: Unable to get JNDI context.", e);
            throw new RuntimeException(e);
        }
        if (LOGGER.isDebugEnabled()) {
        }
        return jndiContext;
    }

    private void callGetNextService()
        throws Exception {

        // Runs before the service lookup, so bad configuration fails without creating a service.
        validateInput();
        LOGGER.debug("Creating GetNextPublisher Service instance.");
        GetNextPublisher getNextCaller =
            (GetNextPublisher)RetailServiceFactory.getService(GetNextPublisher.class);
        LOGGER.debug("Created GetNextPublisher Service instance.");
        LOGGER.debug("Calling GetNextPublisher Service.");
        // cancelTask is checked before each call, so a cancellation stops the loop after the call
        // in progress returns; a true result means messages were published and another batch is
        // requested.
        while (!cancelTask
               && getNextCaller.getNextAndPublishMessages(
                   appName, adapterInstance.toString(), getMaxChannelNumber())) {
            LOGGER.debug("Some messages were published. Calling GetNextPublisher again.");
        }
        if (LOGGER.isDebugEnabled() && cancelTask) {
            LOGGER.debug("<<<<<<<Current executing task has"
                + " been cancelled, a new Task will be created by another thread.>>>>>>>>");
        }
        LOGGER.debug("GetNextPublisher Service call done.");

    }

    private void validateInput() {
        // Each problem appends a message beginning with a space, so any added problem makes the
        // length greater than 1 and all problems are reported together.
        String errorMessage = "";
        if (appName == null || appName.length() == 0) {
            errorMessage += " appName cannot be null. ";
        }
        if (adapterInstance == null) {
            errorMessage += " adaptorInstance cannot be null. ";
        } 
        if (maxChannelNumber < 1) {
            errorMessage += " maxChannelNumber cannot be less than 1. ";
        }
        if (errorMessage.length() > 1) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public final void setMaxChannelNumber(int maxChannelNumber) {
        this.maxChannelNumber = maxChannelNumber;
    }

    public final int getMaxChannelNumber() {
        return maxChannelNumber;
    }   
    
    /**
     * Returns the intended file path once it is built, even if writing then fails; it returns null
     * only if the failure happens before the name is set.
     */
    private String writeToFile(String messageData, Throwable excep) {
        String myFile = null;
        try {
            // Millisecond precision keeps file names from repeated failures of the same adapter
            // distinct, unless two fall in the same millisecond.
            DateFormatter myDateFormat = new DateFormatter("yyyyMMddHHmmssSSS");
            final String dirDelim = System.getProperty("file.separator");
            String logFilePath = RibProperties.getInstance().getLogDefaultFilePath();
            // Ensures exactly one separator between the configured directory and the file name
            // when the directory lacks a trailing one.
            if (!logFilePath.endsWith(dirDelim)) {
                logFilePath += dirDelim;
            }
            // Produces <logDir><adapterInstance>_<yyyyMMddHHmmssSSS>.xml.
            myFile = logFilePath + adapterInstance +"_"+ myDateFormat.format(new Date()) + ".xml";
            if (LOG.isErrorEnabled()) {
                LOG.error(adapterInstance + " Unable to publish mesage to jms and save to error hospital so writing to file " + myFile);
                LOG.error(messageData);
                LOG.error("=============Root Cause Begin====================");
                if (excep != null) {
                    LOG.error(excep.getMessage(), excep);
                } else {
                    LOG.error("The exception is null.");
                }
                LOG.error("=============Root Cause End====================");        
            }
            // FileWriter without an append flag creates or truncates the file.
            PrintWriter outFile = new PrintWriter(new FileWriter(myFile));
            try {
                // This local shadows the field with a fresh read from the properties file.
                String appName = RibProperties.getInstance().getRibAppName();
                outFile.write(messageData);
                outFile.println();
                // Adapter details follow the message XML so the file records which adapter it came
                // from.
                outFile.write("<adapterInstance>" + adapterInstance + "</adapterInstance>");
                outFile.println();
                outFile.write("<adapterClassDefLocation>" + appName + "_" + adapterInstance + "</adapterClassDefLocation>");
                outFile.println();
                outFile.println();
                outFile.write("=============Root Cause Begin====================");

                if (excep != null) {
                    excep.printStackTrace(outFile);
                }

                outFile.write("=============Root Cause End====================");
            } catch (Throwable t) {
                throw t;
            } finally {
                // Closing in finally flushes the PrintWriter on both normal and failed writes.
                if (null != outFile) {
                    outFile.close();
                }
            }
        } catch (Throwable ignore) {
            // Safe to ignore exception
            ignore.printStackTrace();
            // Every failure while writing is logged and swallowed, so the caller's shutdown and
            // alert still run.
            LOG.error(ignore.getMessage(), ignore);
        }

        return myFile;
    }
}
