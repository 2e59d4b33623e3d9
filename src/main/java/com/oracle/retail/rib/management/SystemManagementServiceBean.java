/*
 * Switches the RIB application's message listeners on or off and stops adapters through management
 * calls, exposed as a stateless SOAP bean. setRibAppEnabled dispatches to enableRibApp or
 * disableRibApp. Both walk the sub-adapter instances, resolve each one's inbound topic from the
 * flow node named appName.subscriberClass, and start or shut down its topic listener with timed
 * retries; disabling also deletes the adapter's durable subscription. IsRibAppEnabled is written
 * only when all adapters succeed. stopAllAdapters turns names into management keys run through
 * AdapterStopTask. The JNDI context is created lazily once and shared by all instances.
 */
package com.oracle.retail.rib.management;

import com.norvivan.rib.app.messaging.flows.service.Node;
import com.norvivan.rib.app.messaging.flows.service.RibIntegrationFlowsFactory;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.EjbUtil;
import com.norvivan.rib.j2ee.JmsLocation;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.j2ee.TopicListener;
import com.norvivan.rib.j2ee.TopicListenerFactory;
import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.util.RibProperties;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJBException;
import javax.ejb.Stateless;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicSubscriber;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.naming.Context;

import oracle.jms.AQjmsSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(targetNamespace = "http://www.oracle.com/retail/rib/management/service/SystemManagementServiceBean")
@Stateless(mappedName = "SystemManagementServiceBean")
@SOAPBinding(style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
public class SystemManagementServiceBean {

    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    protected final transient Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * Supplies the sub-adapter instances walked by enable and disable, and the JMS server id used
     * when deleting subscriptions.
     */
    ManagedAdaptersFactory managedAdapterFactory = ManagedAdaptersFactory.getInstance();

    /**
     * Static and volatile so the double-checked initialization in getJndiContext publishes one
     * context to all bean instances and threads.
     */
    private static volatile Context jndiContext;

    /**
     * Compile-time constants so they can serve as case labels in setRibAppEnabled; matching is
     * exact and case-sensitive.
     */
    private static final String ENABLE = "true";
    private static final String DISABLE = "false";

    /**
     * Gets jndi context. Initializes it, if it's null.
     * @return JNDI Context
     */
    private Context getJndiContext() {
        // If the lookup throws EJBException, the error is logged and the still-null field is
        // returned; the next call tries again because the field stays null.
        try {
            if (jndiContext == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a context.
                synchronized (SystemManagementServiceBean.class) {
                    if (jndiContext == null) {
                        jndiContext = EjbUtil.getInstance().getContext();
                    }
                }
            }
        }
        catch (EJBException e) {
            LOG.error("Error: Unable to get JNDI context.", e);
        }
        return jndiContext;
    }

    private class AdapterStopTask implements Callable {
        private final String adapter;
        /**
         * Read when the task is constructed; it names the application whose management bean is
         * invoked.
         */
        private final String ribAppName = RibProperties.instance().getRibAppName();

        AdapterStopTask(String adapter) {
            this.adapter = adapter;
        }

        @Override
        public Object call() throws Exception {
            // "all" stops the whole application through stopAll at level=application. Any other
            // value is appended as an adapter key, e.g. type=cd,name=ab_cd_ef becomes
            // level=adapters,type=cd,name=ab_cd_ef.
            if ("all".equalsIgnoreCase(adapter)) {
                MBeanAbstractFactory.invokeMBeanMethod("stopAll", ribAppName, "level=application", new Object[] {},
                        new String[] {});
            }
            else {
                MBeanAbstractFactory.invokeMBeanMethod("stop", ribAppName, "level=adapters," + adapter, new Object[] {},
                        new String[] {});
            }
            return null;
        }
    }

    private void runInAThread(String adapter) {
        try {
            LOG.debug("Run in another thread to stop the adapters asynchronously.");
            // call() runs directly on the calling thread, so the stop has finished before this
            // method returns; any exception is logged and not passed on.
            new AdapterStopTask(adapter).call();
        }
        catch (Exception ex) {
            LOG.error("Unable to stop adapter ", ex);
        }
    }

    /**
     * @param adaptersList "all" or a comma separated list of adapter names
     * @return the call status
     */
    public String stopAllAdapters(String adaptersList) {
        // Returned unchanged; a skipped name or a failed stop reaches only the log.
        String callStatus = "Successful";

        if ("all".equalsIgnoreCase(adaptersList)) {
            runInAThread("all");
        }
        else {
            String[] adapters = adaptersList.split(",");
            for (int i = 0; i < adapters.length; i++) {
                String adapterName = adapters[i].trim();
                // The type is the text between the first and last underscore. For example,
                // "ab_cd_ef" gives substring(3, 5) = "cd". A name with fewer than two underscores
                // is logged and skipped.
                if (adapterName.indexOf("_") >= adapterName.lastIndexOf("_")) {
                    LOG.error("Invalid adapter name " + adapterName);
                    continue;
                }
                String adapterType = adapterName.substring(adapterName.indexOf("_") + 1, adapterName.lastIndexOf("_"));
                // For "ab_cd_ef" this builds type=cd,name=ab_cd_ef, the key that AdapterStopTask
                // appends to level=adapters.
                String adapterValue = "type=" + adapterType + ",name=" + adapterName;
                // Stop the single adapter
                runInAThread(adapterValue);
            }
        }
        return callStatus;
    }

    /**
     * @return whether the rib app is enabled
     */
    public boolean isRibAppEnabled() {
        return RibProperties.instance().isRibAppEnabled();
    }

    /**
     * @param action enable/disable rib app
     * @throws Exception
     */
    public void setRibAppEnabled(String action) throws Exception {

        // get rib app name.
        String ribApp = RibProperties.instance().getRibAppName();

        // A null or unrecognised action leaves everything unchanged. The property is written with
        // the action text only after the matching operation reports success for all adapters, and
        // an empty adapter list counts as success.
        if (null != action) {
            switch (action) {
            case ENABLE:
                // If some listeners start and others fail, the started ones stay running while the
                // stored flag keeps its previous value.
                if (enableRibApp(ribApp)) {
                    RibProperties.instance().setPropertyValueForPropertyKey("IsRibAppEnabled", action);
                }
                break;
            case DISABLE:
                if (disableRibApp(ribApp)) {
                    RibProperties.instance().setPropertyValueForPropertyKey("IsRibAppEnabled", action);
                }
                break;
            default:
                ;
            }
        }
    }

    /**
     * @param ribAppName name of the rib application
     * @return true, if successful else false
     */
    private boolean enableRibApp(String ribAppName) {
        LOG.info("Trying to enable the rib application.");
        boolean isAppEnabled = true;
        // Every adapter is attempted even after an earlier one fails; the result is true only if
        // all of them succeeded.
        final Collection<AdaptorInstance> listenerPortList = managedAdapterFactory.getAllSubAdapterInstances();

        Iterator<AdaptorInstance> it = listenerPortList.iterator();
        while (it.hasNext()) {
            JmsLocation jmsLocation;
            boolean callStatus = false;
            try {
                LOG.info("Calling Listener Port Start ");
                jmsLocation = new JmsLocation(ribAppName, it.next());
                String mdbName = jmsLocation.getAdaptorInstance().toString();
                String subscriberName = jmsLocation.getAdaptorInstance().getAdaptorClassDef().toString();
                // The flow node id joins the app name and the adapter class definition, e.g. app
                // rib-x and class Foo give rib-x.Foo; that node's in-topic is the one the listener
                // starts on.
                String nodeId = ribAppName + "." + subscriberName;
                Node node = RibIntegrationFlowsFactory.getRibIntegrationFlows().getNodeForNodeID(nodeId.trim());

                String subTopicName = node.getInTopic();

                LOG.info("Will make an attempt to start Listener Port for appName(" + ribAppName + ") mdbName("
                        + mdbName + ") topicName(" + subTopicName + ") 2 times in 2 second interval synchronously.");
                // At most two start attempts. The two-second sleep follows every failed attempt,
                // including the last, so an adapter that keeps failing costs about four seconds.
                for (int i = 0; i < 2 && !callStatus; i++) {
                    try {
                        LOG.debug("Calling Listener Port Start for appName(" + ribAppName + ") mdbName(" + mdbName
                                + ") topicName(" + subTopicName + ")");
                        TopicListener topicListener = TopicListenerFactory.getTopicListener(TopicListener.class,
                                getJndiContext(), ribAppName, subTopicName, mdbName);
                        topicListener.start();
                        callStatus = true;
                        LOG.debug("Listener Port sucessfully Started for appName(" + ribAppName + ") mdbName("
                                + mdbName + ") topicName(" + subTopicName + ")");
                    }
                    catch (Exception e) {
                        LOG.error("Error: Unable to start Listener Port for appName(" + ribAppName + ") mdbName("
                                + mdbName + ") topicName(" + subTopicName + ")");
                        callStatus = false;
                    }
                    if (!callStatus) {
                        try {
                            TimeUnit.SECONDS.sleep(2);
                        }
                        catch (InterruptedException ie) {
                            // On interrupt, the adapter counts as failed, the interrupt flag is
                            // restored for callers, and retries for this adapter stop.
                            isAppEnabled = false;
                            LOG.error("Error: Unable to start Listener Port for appName(" + ribAppName + ") mdbName("
                                    + mdbName + ") topicName(" + subTopicName + ")", ie);
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                if (!callStatus) {
                    isAppEnabled = false;
                }
            }
            catch (Exception e) {
                // Any failure while resolving the adapter, its node or its topic lands here and
                // marks only this adapter as failed; the loop moves on.
                isAppEnabled = false;
                LOG.error("Enabling of rib app failed :" + e);
            }
        }
        return isAppEnabled;
    }

    /**
     * @param ribAppName name of the rib application
     * @return true, if successful else false
     */
    private boolean disableRibApp(String ribAppName) {
        LOG.info("Trying to disable the rib application.");
        boolean isAppDisabled = true;
        final Collection<AdaptorInstance> listenerPortList = managedAdapterFactory.getAllSubAdapterInstances();

        Iterator<AdaptorInstance> it = listenerPortList.iterator();
        while (it.hasNext()) {
            JmsLocation jmsLocation;
            boolean stopStatus = false;
            // Unlike enableRibApp, resolution here is outside any try. An exception from the node
            // lookup or topic therefore leaves this method and setRibAppEnabled without writing
            // the property.
            jmsLocation = new JmsLocation(ribAppName, it.next());
            String mdbName = jmsLocation.getAdaptorInstance().toString();
            String subscriberName = jmsLocation.getAdaptorInstance().getAdaptorClassDef().toString();
            String nodeId = ribAppName + "." + subscriberName;
            Node node = RibIntegrationFlowsFactory.getRibIntegrationFlows().getNodeForNodeID(nodeId.trim());
            String subTopicName = node.getInTopic();

            LOG.info("Will make an attempt to stop Listener Port for appName(" + ribAppName + ") mdbName(" + mdbName
                    + ") topicName(" + subTopicName + ") 3 times in 5 second interval synchronously.");
            // Up to three shutdown attempts, with a five-second pause after each failure, so an
            // adapter that keeps failing takes about fifteen seconds.
            for (int i = 0; i < 3 && !stopStatus; i++) {
                try {
                    LOG.info("Calling Listener Port Stop for appName(" + ribAppName + ") mdbName(" + mdbName
                            + ") topicName(" + subTopicName + ")");
                    TopicListener topicListener = TopicListenerFactory.getTopicListener(TopicListener.class,
                            getJndiContext(), ribAppName, subTopicName, mdbName);
                    topicListener.shutdown();
                    stopStatus = true;
                    LOG.debug("Listener Port sucessfully Stopped for appName(" + ribAppName + ") mdbName(" + mdbName
                            + ") topicName(" + subTopicName + ")");
                }
                catch (Exception e) {
                    LOG.error("Error: Unable to stop Listener Port for appName(" + ribAppName + ") mdbName(" + mdbName
                            + ") topicName(" + subTopicName + ")");
                    stopStatus = false;
                }
                if (!stopStatus) {
                    try {
                        TimeUnit.SECONDS.sleep(5);
                    }
                    catch (InterruptedException e) {
                        isAppDisabled = false;
                        LOG.error("Error: Unable to stop Listener Port for appName(" + ribAppName + ") mdbName("
                                + mdbName + ") topicName(" + subTopicName + ")");
                        // Restores the interrupt flag and abandons retries; stopStatus stays
                        // false, so the subscription below is left alone.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            LOG.info("Listener Port Stopped status for appName(" + ribAppName + ") mdbName(" + mdbName
                    + ") topicName(" + subTopicName + ") is " + stopStatus);
            if (!stopStatus) {
                isAppDisabled = false;
            }
            // Only adapters whose listener was shut down have their durable subscription removed;
            // a failed stop leaves it in place.
            if (stopStatus) {
                // Remove the durable subscriber of this adapter from the topic
                TopicConnection topicConnection = null;
                String jmsServerId = managedAdapterFactory.getJmsServerID(mdbName);
                AQjmsSession aqjmsession = null;
                try {
                    // The subscriber id is the app name with '-' turned into '_' and upper-cased,
                    // then '_' and the upper-cased MDB name, e.g. rib-app and Foo_1 give
                    // RIB_APP_FOO_1.
                    String subscriberId = ribAppName.replace('-', '_').toUpperCase() + '_' + mdbName.toUpperCase();
                    // Reads the jndiContext field directly; it was set by getJndiContext in the
                    // shutdown loop above, so that loop must run first.
                    topicConnection = EjbUtil.getInstance().getTopicConnectionFactory(jndiContext,
                            "jms/Generic/Topic/XAConnectionFactory" + jmsServerId).createTopicConnection();
                    topicConnection.start();
                    // Transacted session; under JMS the acknowledge mode argument is ignored for
                    // transacted sessions.
                    aqjmsession = (AQjmsSession) topicConnection.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
                    TopicSubscriber topicSubscriber = aqjmsession.forceCreateOldSubscriber(
                            aqjmsession.createTopic(subTopicName), subscriberId);
                    // JMS refuses to unsubscribe a durable subscription that still has an active
                    // subscriber, so the subscriber is closed before unsubscribe.
                    topicSubscriber.close();
                    aqjmsession.unsubscribe(subscriberId);
                }
                catch (JMSException ex) {
                    // The listener is already stopped at this point, yet the app is reported as
                    // not disabled.
                    LOG.error("ERROR: Deletion of subscriber failed. ", ex);
                    isAppDisabled = false;
                }
                finally {
                    try {
                        // The nested finally closes the connection even when closing the session
                        // throws; close failures are logged and do not change the result.
                        try {
                            if (null != aqjmsession) {
                                aqjmsession.close();
                            }
                        }
                        finally {
                            if (topicConnection != null) {
                                topicConnection.close();
                            }
                        }
                    }
                    catch (Exception ex) {
                        LOG.error("ERROR: Failed to close the connection. ", ex);
                    }
                }
            }
        }
        return isAppDisabled;
    }
}
