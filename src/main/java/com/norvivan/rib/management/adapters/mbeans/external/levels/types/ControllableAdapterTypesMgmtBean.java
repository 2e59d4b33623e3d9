/*
 * Extends the type bean with four operations that act on every adapter of this type: start, forced
 * start, stop and status. All four delegate to callInvokeOnAdapters. That method gets the adapter
 * names from the inherited returnAllAdapterManagementObjectNames and invokes one no-argument
 * operation on each. It concatenates the String results inside a <type name="..."> element.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.types;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Adapter type management bean that can start, stop and query the status of
 * all adapters of its type.
 */
public abstract class ControllableAdapterTypesMgmtBean extends AdapterTypesMgmtBean  {
    private static final long serialVersionUID = -6372674922704675384L;

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/types/ControllableAdapterTypesMgmtBean.java,v 1.8 2010/04/07 15:42:46 devuser2 Exp $";

    /**
    * Creates a new instance.
    */
    public ControllableAdapterTypesMgmtBean(String type) {
        // The super constructor registers the base attributes and operations first, then this
        // constructor adds four more. The getAppName() calls below place the application name
        // inside the operation descriptions.
        super(type);
        LOG.debug(VERSION_STR);
        String  startAllOperationName = "startAll";
        String  startAllParamaterNames[] = new String[0];
        String  startAllParameterTypes[] = new String[0];
        String  startAllParameterDescs[] = new String[0];
        String  startAllDescription =
            " Starts all adapters in the application of the type specified in the type "+
            "attribute of this MBean that has defined an initial state of \"running\" "+
            "in the " + getAppName() + "-adapters.xml file. This operations will return a String with " +
            "a list of all the adapters and their state after invoking the start()";
        String  startAllReturnType = "java.lang.String";
        // ACTION marks operations that change the adapters' state, unlike the INFO impact of
        // returnStatusForAll.
        int     startAllImpact  = MBeanOperationInfo.ACTION;

        addMBeanOperation(startAllOperationName,
                          startAllParamaterNames,
                          startAllParameterTypes,
                          startAllParameterDescs,
                          startAllDescription,
                          startAllReturnType,
                          startAllImpact);

        String  startAllForcedOperationName = "startAllForced";
        String  startAllForcedParamaterNames[] = new String[0];
        String  startAllForcedParameterTypes[] = new String[0];
        String  startAllForcedParameterDescs[] = new String[0];
        String  startAllForcedDescription =
            " Starts all adapters in the application of the type specified in the type "+
            "attribute of this MBean regardless of their initial state defined in the" + getAppName() +
            "-adapters.xml file. This operations will return a String with a list of all the " +
            "adapters and their state after invoking the start() operation.";
        String  startAllForcedReturnType = "java.lang.String";
        int     startAllForcedImpact  = MBeanOperationInfo.ACTION;

        addMBeanOperation(startAllForcedOperationName,
                          startAllForcedParamaterNames,
                          startAllForcedParameterTypes,
                          startAllForcedParameterDescs,
                          startAllForcedDescription,
                          startAllForcedReturnType,
                          startAllForcedImpact);

        String  stopAllOperationName = "stopAll";
        String  stopAllParamaterNames[] = new String[0];
        String  stopAllParameterTypes[] = new String[0];
        String  stopAllParameterDescs[] = new String[0];
        String  stopAllDescription =
            " Stops all adapters in the application of the type specified in the type "+
            "attribute of this MBean regardless of their initial state defined in the" + getAppName() +
            "-adapters.xml file. This operations will return a String with a list of all the " +
            "adapters and their state after invoking the stop() operation.";
        String  stopAllReturnType = "java.lang.String";
        int     stopAllImpact  = MBeanOperationInfo.ACTION;

        addMBeanOperation(stopAllOperationName,
                          stopAllParamaterNames,
                          stopAllParameterTypes,
                          stopAllParameterDescs,
                          stopAllDescription,
                          stopAllReturnType,
                          stopAllImpact);


        String  returnStatusForAllOperationName = "returnStatusForAll";
        String  returnStatusForAllParamaterNames[] = new String[0];
        String  returnStatusForAllParameterTypes[] = new String[0];
        String  returnStatusForAllParameterDescs[] = new String[0];
        String  returnStatusForAllDescription =
            " Queries the runtime state of all adapters in the application of the type specified in "+
            "the type attribute of this MBean. This operations will return a String with a "+
            "list of all the adapters and their runtime state.";
        String  returnStatusForAllReturnType = "java.lang.String";
        int     returnStatusForAllImpact  = MBeanOperationInfo.INFO;

        addMBeanOperation(returnStatusForAllOperationName,
                          returnStatusForAllParamaterNames,
                          returnStatusForAllParameterTypes,
                          returnStatusForAllParameterDescs,
                          returnStatusForAllDescription,
                          returnStatusForAllReturnType,
                          returnStatusForAllImpact);

    }

    /**
     * Builds the combined report for one adapter operation name. For type "sub" with two adapters
     * returning "A" and "B", the result is <type name="sub">AB</type>. The order of the statuses
     * follows the iteration order of the queried set, which is unspecified.
     */
    private String callInvokeOnAdapters(String methodName) throws Exception {
        Set<ObjectName> objectNames;
        String errorDesc;
        StringBuffer returnString = new StringBuffer();
        try {
            returnString.append("<type name=\"" + type + "\">");
            try {
                MBeanServer server = ManagedAdaptersFactory.getApplicationMBeanServer();
                // grab the standard adapter object names
                objectNames = returnAllAdapterManagementObjectNames();
                // if we ever put another overloaded call on the mbean for start, we'll need to
                // clean this up and find a better way to specify the signature.
                Iterator<ObjectName> i = objectNames.iterator();
                while (i.hasNext()) {
                    ObjectName objectName = i.next();

                    Object [] params = new Object[] { };
                    String [] sig = new String[] { };
                    // The problem with this is that if other operations with overloaded names are
                    // added to the mbean then this call will be problematic.
                    String status= (String) server.invoke(objectName,methodName,params,sig);
                    returnString.append(status);
                }
            } catch (Exception e) {
                errorDesc = "Could not invoke " + methodName + " on " + this.getClass();
                LOG.error(errorDesc, e);
                publishAlert(errorDesc, e);
                // The first adapter that fails stops the loop, so adapters later in the iteration
                // are not invoked, and no partial report is returned to the caller.
                throw (e);
            }
        } finally {
             // The closing tag is appended in finally, so it runs on both the success and the
             // failure paths.
             returnString.append("</type>");
        }
        return returnString.toString();
    }

    /**
     * The base class's publishAlert is private, so this class keeps its own copy, which builds the
     * same alert format.
     */
    private void publishAlert(String errorDescription, Exception e) {
        String NL = System.getProperty("line.separator");
        StringBuffer message = new StringBuffer();
        StringWriter out = new StringWriter();
        PrintWriter pr = new PrintWriter(out);
        e.printStackTrace(pr);
        message.append(errorDescription);
        message.append(NL);
        message.append(NL);
        message.append(NL);
        message.append("=============Root Cause Begin====================");
        message.append(NL);
        message.append("Error Message : ").append(e.getMessage()).append(NL).
           append("Error StackTrace : ").append(out.toString());
        message.append(NL);
        message.append("=============Root Cause End====================");
        Alert alert = new Alert("MBean error in: " + this.getType(),
          message.toString());
        AlertPublisher alertPublisher = AlertPublisherFactory.getAlertPublisher();
        alertPublisher.publish(alert);
    }

    public String startAll() throws Exception {
        // Invokes "start" on every adapter of this type.
        return callInvokeOnAdapters("start");
    }

    public String startAllForced() throws Exception {
        // Invokes "startForced" on every adapter of this type.
        return callInvokeOnAdapters("startForced");
    }

    public String stopAll() throws Exception {
        // Invokes "stop" on every adapter of this type.
        return callInvokeOnAdapters("stop");
    }

    public String returnStatusForAll() throws Exception {
        // Invokes "returnStatus" on every adapter of this type; the concatenated statuses form the
        // report.
        return callInvokeOnAdapters("returnStatus");
    }
}
