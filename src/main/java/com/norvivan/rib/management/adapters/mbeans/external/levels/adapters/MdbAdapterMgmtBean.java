/*
 * Exposes JMX management operations for one message-driven adapter and forwards them to the MBean
 * whose name key matches this bean's id in the application MBean server. The constructor registers
 * a read-only initial-state attribute, five operations and their notification types, keeping the
 * types in a map that later calls read by operation name. Start, forced start and stop each run
 * through invokeOperation, which calls the target MBean, reads back its integer state and returns
 * it as a string, with notifications sent around the call and an alert published on failure.
 * Forced start and stop also clear or record a stopped runtime state in an override repository
 * reached lazily through JNDI. Results come back as small XML-like adapter elements, and incoming
 * notifications are relayed under the matching registered type.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.management.adapters.mbeans.internal.levels.adapters.ControllableAdapterManager;
import com.norvivan.rib.management.j2ee.StateManageableConstant;
import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * This class is the parent class of the ManagedBeans for MDB adapters
 * that are deployed into the app server.
 *  
 */
public abstract class MdbAdapterMgmtBean extends AbstractAdapterMgmtBean
        implements ControllableAdapterManager, NotificationListener {

    private static final long    serialVersionUID              = 4449348509670972387L;

    /**
     * Only logged at debug level by the constructor; it has no effect on behavior.
     */
    private static final String  VERSION_STR                   = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/MdbAdapterMgmtBean.java,v 1.15 2011/04/05 05:52:17 jsmith Exp $";

    /**
     * Name of the read-only JMX attribute that exposes the initialState value passed to the
     * constructor.
     */
    private static final String  INITIAL_STATE                 = "Initial State";

    /**
     * Suffix appended to the adaptor instance to form the override repository key; for instance 1
     * the key is 1_runtimeState.
     */
    private static final String  RUNTIME_STATE                 = "_runtimeState";

    /**
     * Maps an operation name (start, stop, startForced or failed) to its notification type;
     * getNotifyType returns null for any other name, such as returnStatus or getInitialState.
     */
    private Map<String, String>  notifyTypeInfo;

    /**
     * Notification types for the three control operations; start and startForced end up as equal
     * strings because both are built from the same four parts ending in starting.
     */
    private String startNotifyType;
    private String stopNotifyType;
    private String startForcedNotifyType;
    /**
     * Visible to subclasses; start() sends runningNotifyType after a successful start and
     * failedNotifyType when the initial state blocks the start.
     */
    protected String    runningNotifyType;
    protected String    failedNotifyType;
    /**
     * String form of the JMS location's adaptor instance, read once in the constructor.
     */
    protected String    adaptorInstance;

    /**
     * Holds appName and adaptorInstance joined by one comma; startForced and stop split it at the
     * first comma to get the repository application and key, so the split relies on appName
     * holding no comma.
     */
    private String  adapterStatusUpdate;

    /**
     * Key property passed to MBeanAbstractFactory when addNotificationListener builds the name of
     * the MBean it listens to.
     */
    private String MDB_ADAPTER_MBEAN_NAME_PROPERTY;
    
    /**
     * Start policy; start() only proceeds when this equals the exact, case-sensitive string
     * running, and it must not be null there.
     */
    protected String              initialState;
    
    /**
     * Cached repository handle, filled on first use by getRuntimeConfigOverrideDao;
     * package-private, so same-package code can also set it directly.
     */
    RuntimeConfigOverrideDao runtimeConfigOverrideDao;
    
    /**
     * Looks the repository up through JNDI once and reuses the cached field afterwards; any lookup
     * or cast failure is logged and rethrown unchecked, so stop() and startForced fail at this
     * point even though the adapter operation has already run.
     */
    private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao(){
        final String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";
        if (runtimeConfigOverrideDao == null) {
            try {
                Context context = new InitialContext();
                runtimeConfigOverrideDao =
                    (RuntimeConfigOverrideDao) context.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
            } catch (Exception e) {
                String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;
                LOG.error(eMsg, e);
                throw new RuntimeException(eMsg,e);
            }
        }
        return runtimeConfigOverrideDao;
    }

    protected MdbAdapterMgmtBean(String id, String name, String desc,
            String initialState) {

        super(id, name, desc);

        LOG.debug(VERSION_STR);
        // Must be created before the first setNotifyType call below, otherwise the constructor
        // would throw a NullPointerException.
        notifyTypeInfo = new HashMap<String, String>();

        //Create a reference to the MBean name 
        //of the ribMdbAdapter.
        MDB_ADAPTER_MBEAN_NAME_PROPERTY = "name=ribMdbAdapter";
        
        this.initialState = initialState;
        String appName = getJmsLocation().getAppName();
        // Calling toString() here means getAdaptorInstance() must not return null during
        // construction.
        adaptorInstance = getJmsLocation().getAdaptorInstance().toString();
        LOG.debug("appName is "+appName+" and adaptor instance is "+adaptorInstance);

        //Add read only attribute for the initial state
        final String INITIAL_STATE_DESC="A read only attribute of this MBean "+
            "specifying the initial state of the adapter being managed by "+
            "this specific instance of this class as defined in the "+
            getAppName()+"-adapters.xml file.";
        // Publishes the configured initial state so JMX clients can see why start() may refuse to
        // start the adapter.
        addMBeanAttribute(
            new Attribute(INITIAL_STATE, initialState),
            "java.lang.String", true, false,
            false,
            INITIAL_STATE_DESC);

        // With appName app and instance 1 this yields the fixed prefix followed by
        // .app.1.runtimeState.running; the failed type differs only in its last part.
        runningNotifyType = createNotificationType(appName, adaptorInstance, "runtimeState", "running");
        failedNotifyType  = createNotificationType(appName, adaptorInstance, "runtimeState", "failed");
        // Registered under the pseudo-operation name failed so every error path can fetch it with
        // getNotifyType("failed").
        setNotifyType("failed", failedNotifyType);

        // For appName app and instance 1 this is app,1, which startForced and stop later split
        // back into app and 1.
        adapterStatusUpdate = appName+","+adaptorInstance;

        //Define start() operation
        final String startOperationName = "start";
        // Every operation here takes no parameters, so the name, type and description arrays are
        // all empty.
        final String[] startParamaterNames = new String[0];
        final String[] startParameterTypes = new String[0];
        final String[] startParameterDescs = new String[0];
        final String startDescription =
            " Starts the adapter in the application only if its initialState" +
                " attribute  is set to \"running\". " +
                "This operations will return a String with the  adapter " +
                "name and its state after invoking the start() operation. ";
        final String startReturnType = "java.lang.String";
        final int startImpact = MBeanOperationInfo.ACTION;
        startNotifyType  = createNotificationType(appName, adaptorInstance, "runtimeState", "starting");
        // start advertises both the starting and the running types because a successful run emits
        // both.
        String[] startNotifyTypes  = new String[]{startNotifyType, runningNotifyType};
        addMBeanOperation(startOperationName,
            startParamaterNames, startParameterTypes,
            startParameterDescs, startDescription,
            startReturnType, startNotifyTypes, startImpact);
        setNotifyType(startOperationName, startNotifyType);

        //Define stop() operation
        final String stopOperationName = "stop";
        final String[] stopParamaterNames = new String[0];
        final String[] stopParameterTypes = new String[0];
        final String[] stopParameterDescs = new String[0];
        final String stopDescription =
            " Stops the adapter in the application regardless its initialState" +
                "  attribute value. " +
                "This operations will return a String with the adapter " +
                " name and its state after invoking the stop() operation. ";
        final String stopReturnType = "java.lang.String";
        final int stopImpact = MBeanOperationInfo.ACTION;
        stopNotifyType  = createNotificationType(appName, adaptorInstance, "runtimeState", "stopping");
        // stop also advertises the failed type since its error path sends that notification.
        String[] stopNotifyTypes   = new String[] {stopNotifyType, failedNotifyType};
        addMBeanOperation(stopOperationName,
            stopParamaterNames, stopParameterTypes, stopParameterDescs,
            stopDescription, stopReturnType, stopNotifyTypes, stopImpact);
        setNotifyType(stopOperationName, stopNotifyType);

        // Define startForced() operation
        final String startForcedOperationName = "startForced";
        final String[] startForcedParamaterNames = new String[0];
        final String[] startForcedParameterTypes = new String[0];
        final String[] startForcedParameterDescs = new String[0];
        final String startForcedDescription =
            " Starts the adapter in the application regardless its initialState" +
            "  attribute value. " +
            "This operations will return a String with the adapter " +
            " name and its state after invoking the start() operation. ";
        final String startForcedReturnType = "java.lang.String";
        final int startForcedImpact = MBeanOperationInfo.ACTION;
        startForcedNotifyType  = createNotificationType(appName, adaptorInstance, "runtimeState", "starting");
        // Only the starting type is advertised for startForced; the running type is sent by
        // start() alone.
        String[] startForcedNotifyTypes  = new String[]{startForcedNotifyType};
        addMBeanOperation(startForcedOperationName,
            startForcedParamaterNames, startForcedParameterTypes,
            startForcedParameterDescs, startForcedDescription,
            startForcedReturnType, startForcedNotifyTypes, startForcedImpact);
        setNotifyType(startForcedOperationName,startForcedNotifyType);

        // Define getInitialState operation
        final String getInitialStateOperationName = "getInitialState";
        final String[] getInitialStateParamaterNames = new String[0];
        final String[] getInitialStateParameterTypes = new String[0];
        final String[] getInitialStateParameterDescs = new String[0];
        final String getInitialStateDescription =
            "Get initial state of this MBeans.";
        final String getInitialStateReturnType = "java.lang.String";
        final int getInitialStateImpact = MBeanOperationInfo.INFO;
        // Informational operations are registered without notification types and get no entry in
        // notifyTypeInfo.
        addMBeanOperation(getInitialStateOperationName,
            getInitialStateParamaterNames,
            getInitialStateParameterTypes,
            getInitialStateParameterDescs,
            getInitialStateDescription, getInitialStateReturnType,
            getInitialStateImpact);

        //Define returnStatus() operation
        final String returnStatusOperationName = "returnStatus";
        final String[] returnStatusParamaterNames = new String[0];
        final String[] returnStatusParameterTypes = new String[0];
        final String[] returnStatusParameterDescs = new String[0];
        final String returnStatusDescription =
            " Queries the runtime state of the adapter. " +
                "This operations will return a  String with the adapter " +
                "name and its runtime state. ";
        final String returnStatusReturnType = "java.lang.String";
        final int returnStatusImpact = MBeanOperationInfo.INFO;
        addMBeanOperation(returnStatusOperationName,
            returnStatusParamaterNames, returnStatusParameterTypes,
            returnStatusParameterDescs, returnStatusDescription,
            returnStatusReturnType, returnStatusImpact);
    }

    /**
     * Returns the value fixed at construction; nothing in this class changes it afterwards.
     */
    public String getInitialState() {
        return this.initialState;
    }

    /**
     * Sends the operation's notification before and after the call on the application MBean
     * server. On any failure it logs, notifies, publishes an alert and rethrows the original
     * exception, so the state is returned only on success.
     */
    protected String invokeOperation(String operationName) throws Exception {
        String state = null;
        try {
            LOG.debug("invoking "+operationName+" operation...");
            sendOperationNotification(getNotifyType(operationName),
                "NOTIFICATION: Invoking "+operationName+" operation");
            MBeanServer server =
                ManagedAdaptersFactory.getApplicationMBeanServer();
            // Finds the target by its name key equal to this bean's id; an IllegalStateException
            // from that search is handled by the catch below like any other failure.
            ObjectName objectName = getMDBMBeanObjectName(server);
            Object[] params = new Object[0];
            String[] sig = new String[0];
            // Invokes the no-argument operation of the same name on the target MBean, so
            // operationName must match one that MBean exposes.
            server.invoke(objectName, operationName, params, sig);
            // The state attribute must be an Integer; any other type throws ClassCastException,
            // which the catch handles like any other failure.
            Integer stateInteger = (Integer)server.getAttribute(objectName,"state");
            state = StateManageableConstant.getStateString(stateInteger);
            LOG.info("MBeanBean id(" + id + ") operation(" + operationName +
                ") status(" + state + ")");
            LOG.debug("successfully invoked " + operationName + " operation");
            sendOperationNotification(getNotifyType(operationName),
                "NOTIFICATION: Successfully invoked " + operationName +
                    " operation");
        } catch (Exception e) {
            String errorDesc =
                "Could not invoke " + operationName + " on " + this.getClass();
            LOG.error(errorDesc, e);
            sendOperationNotification(getNotifyType("failed"), 
                    "NOTIFICATION: Failed to invoke " + operationName +
                    " operation");
            publishAlert(getId(), errorDesc, e);
            throw e;
        }
        return state;

    }

    /**
     * Starts only when initialState is running; otherwise it leaves the adapter alone and reports
     * its current state with an explanatory comment. Unlike startForced it does not touch the
     * override repository.
     */
    public String start() throws Exception {
        if (initialState.equals("running")) {
            LOG.debug("invoking start operation...");
            String retValue;
            sendOperationNotification(getNotifyType("start"),
                "NOTIFICATION: Invoking start operation");
            try {
                // invokeOperation already logs, notifies and publishes an alert on failure; the
                // catch below adds its own log, notification and alert before rethrowing the same
                // exception.
                retValue = invokeOperation("start");
                LOG.debug(
                    "MBeanBean id(" + id + ") operation(start) status("
                        + retValue + ")");
                LOG.debug("successfully invoked start operation");
                sendOperationNotification(getNotifyType("start"),
                    "NOTIFICATION: Successfully invoked start operation");
                LOG.debug(retValue);
                LOG.debug("start operation successful, adapter now running");
                // Sent only here, after the target MBean has started and its state has been read
                // back.
                sendOperationNotification(runningNotifyType,
                        "NOTIFICATION: start operation successful and adapter is now running");
            } catch (Exception e) {
                String errorDesc =
                    "Could not invoke start on "
                        + this.getClass();
                LOG.error(errorDesc, e);
                sendOperationNotification(getNotifyType("failed"),
                        "NOTIFICATION: Failed to invoke start operation");
                publishAlert(getId(), errorDesc, e);
                throw e;
            }
            // With id A, name N and state running this returns <adapter id="A"  name="N"
            // state="running" />.
            return buildReturnStatusString(retValue);
        } else {
            LOG.debug("failed to start adapter, initial state is set to stopped");
            sendOperationNotification(failedNotifyType,
                    "NOTIFICATION: Failed to start adapter, initial state is set to stopped");
            // The current state is still read from the target MBean, so a lookup failure here
            // throws from getState even though nothing was started.
            return buildReturnStatusStringWithInitialStoppedComment(getState());
        }
    }

    /**
     * Starts regardless of initialState and, only if the start succeeds, removes the persisted
     * runtime-state override so a stopped marker saved by stop() no longer applies; with app,1 it
     * removes key 1_runtimeState for application app.
     */
    public String startForced() throws Exception {
        String state = null;
        try {
            LOG.debug("invoking start operation...");
            sendOperationNotification(getNotifyType("start"),
                "NOTIFICATION: Invoking start operation");
            state = invokeOperation("start");
            LOG.info(
                "MBeanBean id(" + id + ") operation(start) status(" + state
                    + ")");
            LOG.debug("successfully invoked start operation");
            sendOperationNotification(getNotifyType("start"),
                "NOTIFICATION: Successfully invoked start operation");
        } catch (Exception e) {
            String errorDesc =
                "Could not invoke start on "
                    + this.getClass();
            LOG.error(errorDesc, e);
            sendOperationNotification(getNotifyType("failed"), 
                    "NOTIFICATION: Failed to invoke start operation");
            publishAlert(getId(), errorDesc, e);
            throw e;
        }
        // state should now be set to running therefore we remove
        // the run time state key from the override repository
       getRuntimeConfigOverrideDao()
           .removeKey(
              adapterStatusUpdate.substring(0,adapterStatusUpdate.indexOf(",")),
              adapterStatusUpdate.substring(adapterStatusUpdate.indexOf(",")+1)+RUNTIME_STATE
              );
        return buildReturnStatusString(state);
    }

    /**
     * Stops regardless of initialState and, only on success, saves stopped under the adapters XML
     * config source; with app,1 the key is 1_runtimeState for application app, the same key
     * startForced removes.
     */
    public String stop() throws Exception {
        String state = null;
        try {
            LOG.debug("invoking stop operation...");
            sendOperationNotification(getNotifyType("stop"),
                "NOTIFICATION: Invoking stop operation");
            state = invokeOperation("stop");
            LOG.info(
                "MBeanBean id(" + id + ") operation(stop) status(" + state
                    + ")");
            LOG.debug("successfully invoked stop operation");
            sendOperationNotification(getNotifyType("stop"),
                "NOTIFICATION: Successfully invoked stop operation");
        } catch (Exception e) {
            String errorDesc =
                "Could not invoke stop on "
                    + this.getClass();
            LOG.error(errorDesc, e);
            sendOperationNotification(getNotifyType("failed"),
                    "NOTIFICATION: Failed to invoke stop operation");
            publishAlert(getId(), errorDesc, e);
            throw e;
        }
        // state should now be stopped, so we need to record this in the override repository
        getRuntimeConfigOverrideDao().save(
            RuntimeConfigOverride.ConfigSourceName.RIB_ADAPTERS_XML,
            adapterStatusUpdate.substring(adapterStatusUpdate.indexOf(",")+1)+RUNTIME_STATE,
            "stopped",
            adapterStatusUpdate.substring(0,adapterStatusUpdate.indexOf(","))
            );
        return buildReturnStatusString(state); 
    } 

    /**
     * Reads the live state on each call; a failure propagates from getState after an alert has
     * been published.
     */
    public String returnStatus() throws Exception {
        return buildReturnStatusString(getState());
    }

    /**
     * Reads the target MBean's integer state attribute without invoking anything and converts it
     * to its string form; on failure it logs and publishes an alert but sends no notification.
     */
    protected String getState() throws Exception {
        String state = null;
        try {
            MBeanServer server =
                ManagedAdaptersFactory.getApplicationMBeanServer();
            ObjectName objectName = getMDBMBeanObjectName(server);
            Integer stateInteger =
                (Integer)server.getAttribute(objectName, "state");
            state = StateManageableConstant.getStateString(stateInteger);
        } catch (Exception e) {
            String errorDesc =
                "Could not get state attribute from " + 
                this.getClass();
            LOG.error(errorDesc, e);
            publishAlert(getId(), errorDesc, e);
            throw e;
        }

        return state;
    }

    /**
     * Builds a pattern such as *:*,name="A" for id A, matching any domain and any other key
     * properties as long as the quoted name key equals the id.
     */
    private ObjectName getMDBMBeanObjectName(MBeanServer server)
        throws MalformedObjectNameException {

        StringBuffer queryString = new StringBuffer("*:*,name=\"");
        queryString.append(id);
        queryString.append('"');
        ObjectName queryObjectName = new ObjectName(queryString.toString());

        // queryNames returns a set with no defined order, so when several MBeans match, the one
        // used depends on iteration order; an empty result throws IllegalStateException.
        Set<?> mBeans = server.queryNames(queryObjectName, null);
        Iterator<?> it = mBeans.iterator();
        if (it.hasNext()) {
            return (ObjectName) it.next();
        } else {
            String eMsg = "Did not find any mbean with query("
                + queryObjectName
                + ") in MBeanServer(" + server + ").";
            LOG.error(eMsg);
            throw new IllegalStateException(eMsg);
        }
    }

    /**
     * Closes the shared prefix as a self-closing element.
     */
    protected String buildReturnStatusString(String runtimeState) {
        StringBuffer returnString = new StringBuffer();
        returnString.append( buildReturnPrefix(runtimeState) );
        returnString.append("/>");
        return returnString.toString();
    }

    /**
     * Unlike buildReturnStatusString, the element stays open so it can nest a comment explaining
     * why start() refused, then closes with </adapter>.
     */
    protected String buildReturnStatusStringWithInitialStoppedComment(String runtimeState) {
        StringBuffer returnString = new StringBuffer();
        returnString.append( buildReturnPrefix(runtimeState) );
        returnString.append(
            "> <comment value=\"Cannot start; initial state is set to " );
        returnString.append("stopped");
        returnString.append("\"/> </adapter>");
        return returnString.toString();
    }

    /**
     * Leaves the element unterminated so callers choose self-closing or nested output; a null id,
     * name or state is appended as the text null.
     */
    private String buildReturnPrefix(String runtimeState){
        StringBuffer returnString = new StringBuffer();
        returnString.append("<adapter");
        returnString.append(" id=\"");
        returnString.append(id+"\" ");
        returnString.append(" name=\"");
        returnString.append(name+"\" ");
        returnString.append("state=\"");
        returnString.append(runtimeState+"\" ");
        return returnString.toString();
    }

    /**
     * Packs the description, the exception message and the full stack trace into one alert body
     * and publishes it through the factory's publisher; the alert title uses this bean's id field.
     */
    protected void publishAlert(String mBeanId, String errorDescription, 
            Exception e) {
        // Uses the platform line separator so the blank-line gap and the root-cause markers render
        // on separate lines.
        String NL = System.getProperty("line.separator");
        StringBuffer message = new StringBuffer();
        StringWriter out = new StringWriter();
        // Captures the stack trace as text for the alert body rather than printing it to the
        // console.
        e.printStackTrace(new PrintWriter(out));
        message.append(errorDescription);
        message.append(NL);
        message.append(NL);
        message.append(NL);
        message.append("=============Root Cause Begin====================");
        message.append(NL);
        message.append("Error Message : ").append(e.getMessage()).append(NL)
            .append("Error StackTrace : ").append(out.toString());
        message.append(NL);
        message.append("=============Root Cause End====================");
        Alert alert = new Alert("MBean error in: " + id, message.toString());
        AlertPublisher alertPublisher = 
                                AlertPublisherFactory.getAlertPublisher(); 
        alertPublisher.publish(alert);
    }

    /**
     * Registers this bean as a listener on the application's ribMdbAdapter MBean with no filter
     * and no handback, so every notification it emits reaches handleNotification; it throws if
     * that MBean is not registered in the server found or created.
     */
    public void addNotificationListener() throws Exception{
        String appName = getAppName();
        ObjectName mbeanObjectName = MBeanAbstractFactory.getMBeanObjectName(appName,MDB_ADAPTER_MBEAN_NAME_PROPERTY);
                                    
        MBeanServer mBeanServer = MBeanAbstractFactory.getMBeanServer(appName);
        if(mBeanServer == null) {
            // createMBeanServer uses appName as the new server's default domain and keeps a
            // reference so MBeanServerFactory.findMBeanServer can return it later.
            mBeanServer = MBeanServerFactory.createMBeanServer(appName);
        }
        
        mBeanServer.addNotificationListener(mbeanObjectName, this, null, null);
    }
    
    /**
     * Relays a received notification under this bean's own type, chosen by the last dot-separated
     * part of the incoming type.
     */
    public void handleNotification(Notification notify, Object object){
        System.out.println("NOTIFICATION RECEIVED: message = "+notify.getMessage());
        String notifyType = notify.getType();
        // For a type ending in .failed this gives failed; with no dot, lastIndexOf returns -1 and
        // the whole type is used. Only failed, start, stop and startForced map to a type; any
        // other suffix, such as running, yields null.
        String operationName = notifyType.substring(notifyType.lastIndexOf(".")+1, notifyType.length());
        sendOperationNotification(getNotifyType(operationName), notify.getMessage());
    }
    
    
    private void setNotifyType(String operationName, String notifyType) {
        notifyTypeInfo.put(operationName,notifyType);
    }
    
    protected String getNotifyType(String operationName) {
        return notifyTypeInfo.get(operationName);
    }
    
    /**
     * Joins a fixed prefix and the four parts with dots, so equal arguments give equal types; app,
     * 1, runtimeState and stopping give the prefix followed by .app.1.runtimeState.stopping.
     */
    private String createNotificationType(String appName, String adapterInstanceName, String eventGroup,
                                                           String event) {
      LOG.debug("preparing notification type");
      StringBuffer sb = new StringBuffer();
      sb.append("com.oracle.rib");
      sb.append(".");
      sb.append(appName);
      sb.append(".");
      sb.append(adapterInstanceName);
      sb.append(".");
      sb.append(eventGroup);
      sb.append(".");
      sb.append(event);
      return sb.toString();
    }
    
}
