package com.norvivan.rib.collab.tafr.impl;

import com.norvivan.rib.collab.AdaptorHelper;
import com.norvivan.rib.collab.JMSHospitalController;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.tafr.MessageRouterIface;
import com.norvivan.rib.collab.tafr.TafrException;
import com.norvivan.rib.collab.tafr.TafrHelperIface;
import com.norvivan.rib.collab.tafr.TafrIface;
import com.norvivan.rib.collab.tafr.TafrProperties;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.util.TimestampType;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The TafrHelperIfaceImpl is used by RIB to hand off a collection of messages to be tested and
 * transformed by the TafrIface.  The messages enter as a RibMessages object and are handed to the
 * TafrIface as RibMessage objects.
 *
 * The TAFR instance is found by interrogating the TafrProperties object that retrieves its properties by
 * reading the tafr.properties file.
 *
 * Once the TafrIface instance is retrieved, execution routine iterates through the messages and sends out
 * those that have no errors.  Messages with errors are trapped in a Hospital.
 *
 */
public class TafrHelperIfaceImpl extends AdaptorHelper implements TafrHelperIface {

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/tafr/impl/TafrHelperIfaceImpl.java,v 1.12 2007/12/04 17:56:34 devone Exp $";
    private static final Logger LOG = LoggerFactory.getLogger(TafrHelperIfaceImpl.class);

    private MessageRouterIface msgRouter;

    private TafrIface tafr;

    private Connection hospitalConnection;

    /**
     *  Constructor
     */
    public TafrHelperIfaceImpl(RibContext ribContext, Connection conn) throws TafrException {
        // The family name passed here is a placeholder; the real message family is read from
        // tafr.properties further down and assigned to messageFamily.
        super("TafrAdapterHelperTempValue", ribContext, false);
        LOG.debug(VERSION_STR);

        init(ribContext);
        initPostCreate();

        // hospital related
        hospitalConnection = conn;
        TafrProperties tafrProps = null;
        try {
            // A missing or unreadable tafr.properties surfaces as an unchecked RuntimeException,
            // not as the declared TafrException.
            tafrProps = TafrProperties.getInstance();
        } catch (java.io.IOException ioe) {
            LOG.error("Unable to reterieve TafrProperties, please add file to a directory on CLASSPATH");
            throw new RuntimeException(ioe.toString());
        }

        // The sub-module name selects both the message family and the TafrIface class. A null
        // first argument is passed to both lookups.
        String subModuleName = ribContext.getSubModuleName();
        LOG.debug("Getting family name from tafr.properties with " + "SubModule(" + subModuleName + ")");
        // retrieve the messageFamily from the property file and assign it to variable
        messageFamily = tafrProps.getMessageFamily(null, subModuleName);
        LOG.debug("Got family name " + messageFamily + " from tafr.properties");
        // get the TafrIface instance configured for the sub module
        tafr = retrieveTafr(tafrProps.getTafrClassName(null, subModuleName));
        // retrieve MessageRouterIface for shared use
        LOG.debug("Getting MessageRouter.");
        msgRouter = ribContext.getMessageRouter();
        LOG.debug("Got MessageRouter.");
    }


    /**
     * Loads the configured class by name and builds it through its no-arg constructor. Lookup,
     * construction and access failures are all rethrown as TafrException.
     */
    private TafrIface retrieveTafr(String className) throws TafrException {
        Object tafrObj = null;

        try {
            Class<?> tafrClass = Class.forName(className);
            tafrObj = tafrClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new TafrException("Unable to locate class named: " + className + " on the CLASSPATH.  Error: " + cnfe.toString());
        } catch (java.lang.InstantiationException ie) {
            ie.printStackTrace();
            throw new TafrException("Unable to instantiate or construct class named: " + className + "  Error: " + ie.toString());
        } catch (java.lang.IllegalAccessException iae) {
            iae.printStackTrace();
            throw new TafrException("Unable to access class named: " + className + "  Error: " + iae.toString());

        }

        // A class that loads but does not implement TafrIface is rejected here rather than failing
        // later with a ClassCastException.
        if (tafrObj instanceof TafrIface) {
            return (TafrIface) tafrObj;
        } else {
            throw new TafrException("Class Name found for this TAFR does not implement TafrIface");
        }
    }


    private void init(final RibContext localContext) {

        init(localContext, null);

    }

    private void init(final RibContext localContext, final String messageFamily) {

        this.initRibLog(localContext);

    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean checkResult() {

        // Failures are reported by throwing an exception, so the result is always true.
        return true;

    }

    /**
     * @see com.norvivan.rib.collab.tafr.TafrHelperIface#convertMessages()
     */
    @Override
    public void convertMessages(RibMessages msgsIn,
        RibMessages msgsOut) throws TafrException {

        getTimingsLog().debug(TimestampType.STARTTAFR);

        // wrap the whole operation in a Hospital
        // Hospital init
        JMSHospitalController hospital = new JMSHospitalController(hospitalConnection);
        RibContext localRibContext = getRibContext();
        String location = localRibContext.getLocationName();
        // Location, queue id and topic are computed once, so the dependency check and every
        // hospital insert use the same values.
        String jmsQId = localRibContext.getQueueIdForJmsSubscriber();
        String topicName = localRibContext.getSubscribingTopicName();

        // messages without dependencies are collected here; messages with dependencies are
        // remembered so that on failure only the remaining messages are placed into the hospital
        RibMessages goodMsgs = RibMessagesFactory.createRibMessages();
        // Used as a set of messages already placed in the hospital. The catch block tests
        // membership so those messages are not inserted a second time.
        Map<RibMessage,RibMessage> dependentMessages = new HashMap<RibMessage,RibMessage>();
        boolean endLogged = false;

        try {

            int ribMsgCount = msgsIn.countRibMessage();
            int goodMsgCount, i, j;
            RibMessage rm;

            // go ahead and tafr the messages.  Note this implementation is testing Dependencies,
            // if they exist the message is sent to the Hospital.
            for (i = 0; i < ribMsgCount; i++) {
                rm = msgsIn.getRibMessage(i);
                // check dependencies for dependent messages.
                if (hospital.checkDependencies(rm, location, jmsQId)) {
                    hospital.insertRibMessageIntoHospital(rm, location, jmsQId, topicName, "Message sent to hospital, dependency exists.");
                    dependentMessages.put(rm, rm);
                } else {
                    goodMsgs.addRibMessage(rm);
                }
            }

            goodMsgCount = goodMsgs.countRibMessage();

            // transform the messages
            for (j = 0; j < goodMsgCount; j++) {
                 // An exception from any message stops this loop. The catch block then
                 // hospitalizes every non-dependent message, including ones already processed.
                 tafr.processRibMessage(goodMsgs.getRibMessage(j), msgRouter);
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(new StringBuilder().append("Done converting all messages, ").append("total number of messages ").append("pre-TAFR: ").append(ribMsgCount).append(" total").append(" number of messages ").append("post-TAFR: ").append("N/A").append(" ").
                toString());
            }

            // send whatever messages have survived this ordeal.
            if (goodMsgCount > 0) {
                // Skipped when every input message went to the hospital; msgsOut is sent as it
                // stands.
                msgRouter.sendRibMessagesForAllTopics(msgsOut, false);
            }

        } catch (Exception e) {
            // Create Hospital records for failed messages
            try {
                e.printStackTrace();
                // Walks the original input again, because goodMsgs may be only partly processed
                // when the failure occurs.
                int ribMsgCount = msgsIn.countRibMessage();
                for (int i = 0; i < ribMsgCount; i++) {
                    RibMessage rm = msgsIn.getRibMessage(i);
                    /**
                     * Messages not already in the hospital because of a dependency are put there with the error.
                     */

                    if (dependentMessages.get(rm) == null) {
                        LOG.debug("Putting message into hospital ", e);
                        hospital.insertRibMessageIntoHospital(rm, location, jmsQId, topicName, e.toString());
                    }
                }


            } catch (Exception e2) {
                e2.printStackTrace();
                String errMessage = "Error: Unable to insert records in hospital.";
                LOG.error(errMessage, e2);
                // The finally block still runs after this throw, so flush and cleanup are
                // attempted again.
                end(false);
                endLogged = true;
                throw new TafrException(errMessage, e2);
            }
        } finally {
            // Hospital records are flushed only here, on success and failure alike. Setting the
            // system property junit to true skips the flush.
            try {
                // this lets junit bypass the hospital.flush() call, for testing purposes only.
                if (!"true".equalsIgnoreCase(System.getProperty("junit"))) {
                    hospital.flush();
                }
                cleanup();
                if (!endLogged) {
                    end(true);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                String errMessage = "Error: Unable to flush hospital.";
                LOG.error("Error: Unable to flush hospital.", e);
                if (!endLogged) {
                    end(false);
                }
                throw new TafrException(errMessage, e);
            }
        }
        LOG.debug("Tafring done.");
    }


    /**
     * Cleans up the message router.
     */
    @Override
    public void cleanup() {

        msgRouter.cleanup();

    }


    /**
     * Cleans up and logs the end timestamp for a successful or failed run.
     */
    @Override
    public void end(boolean b) {

        // cleanup() runs twice in convertMessages' finally block, once directly and once through
        // end, so the router's cleanup must tolerate repeated calls.
        cleanup();
        if (b) {
            getTimingsLog().debug(TimestampType.ENDTAFRY);
        } else {
            getTimingsLog().debug(TimestampType.ENDTAFRN);
        }

    }


    /**
     * Error codes are not looked up by method name in this helper, so reaching this method is
     * treated as a programming error.
     */
    protected String getErrorCodeMethodName() {

        throw new RuntimeException("This method should never be called in a TafrHelper");

    }


    protected String getErrorMessageMethodName() {

        throw new RuntimeException("This method should never be called in a TafrHelper");

    }

} // end of class
