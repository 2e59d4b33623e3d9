/*
 * Exposes one adapter type (such as "sub" or "pub") as a dynamic JMX MBean. The constructor
 * registers four String attributes and three INFO operations through the inherited
 * DynamicMBeanBase helpers. Each operation looks up adapter MBeans in the application MBean server
 * using ObjectName patterns built from the application name and this.type. The operations then
 * return those names, call getId on each match, or resolve a given set of ids to names. Any
 * failure is logged, published as an alert that carries the stack trace, and then rethrown.
 */
package com.norvivan.rib.management.adapters.mbeans.external.levels.types;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.monitor.mbeans.DynamicMBeanBase;
import com.norvivan.rib.util.ManagedAdaptersResourcesProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
* This is the External Management Interface for the Adapter type management
* bean.
*/
public abstract class AdapterTypesMgmtBean extends DynamicMBeanBase  {
    private static final long serialVersionUID = -7425009085828154622L;
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/types/AdapterTypesMgmtBean.java,v 1.8 2010/04/30 21:03:05 devuser1 Exp $";

    public static String ADAPTER_MANAGER_TYPES_MBEAN_NAME_PROPERTY = "level=types,type=";

    /**
     * Type keys that subclasses pass to the constructor; each key is joined with TYPE_SUFFIX to
     * form the resource id, so SUB gives "sub_all".
     */
    public static final String PUB= "pub";
    public static final String REQ_PUB= "req_pub";
    public static final String SUB= "sub";
    public static final String TAFR= "tafr";
    public static final String HOSP= "hosp";
    public static final String TYPE_SUFFIX = "_all";

    private static final String TYPE = "type";
    private static final String TYPE_DESC = "The type of adaptors this bean manages.";
    private static final String ID = "ID";
    private static final String ID_DESC = "A read only attribute of this MBean specifying the id of the adapter being managed by this specific instance of this class.";
    private static final String NAME = "Name";
    private static final String NAME_DESC = "A read only instance variable with a description string for the adapter "  +
                                             "being managed by this specific instance of this class.";
    private static final String DESC = "Description";
    private static final String DESC_DESC = "A read only instance variable with a description string for the adapter "  +
                                            "being managed by this specific instance of this class.";

    /**
     * Set once by the constructor; the query builders, the alert title and the subclass's <type>
     * wrapper all read it.
     */
    protected String type;

    /**
    * Creates a new instance.
    */
    public AdapterTypesMgmtBean(String type) {
        super();
        LOG.debug(VERSION_STR);
        this.type = type;
        // For type "pub" the id is "pub_all"; the same id is used to look up the resource name and
        // description, and it is exposed as the ID attribute.
        String id = type + TYPE_SUFFIX;
        String name = ManagedAdaptersResourcesProperties.getInstance().getResourceName(id);
        // The inherited description field must be assigned before the DESC attribute below is
        // built from it.
        this.description = ManagedAdaptersResourcesProperties.getInstance().getResourceDesc(id);

        // The four attribute values are fixed here at construction; nothing in this class changes
        // them later.
        addMBeanAttribute(new Attribute(TYPE,this.type),"java.lang.String",
                                   true,false,false,TYPE_DESC);
        addMBeanAttribute(new Attribute(ID,id),"java.lang.String",
                                   true,false,false,ID_DESC);
        addMBeanAttribute(new Attribute(NAME,name),"java.lang.String",
                                   true,false,false,NAME_DESC);
        addMBeanAttribute(new Attribute(DESC,description),"java.lang.String",
                                   true,false,false,DESC_DESC);


        // The operation name and the empty signature arrays match the no-argument returnAdapters
        // method declared below.
        String  returnAdaptersOperationName = "returnAdapters";
        String  returnAdaptersParamaterNames[] = new String[0];
        String  returnAdaptersParameterTypes[] = new String[0];
        String  returnAdaptersParameterDescs[] = new String[0];
        String  returnAdaptersDescription =
            "Returns a Set of String objects, one for each adapter id "+
            "of the type specified in the type attribute of this MBean "+
            "and supported by the application.";
        String  returnAdaptersReturnType = "java.util.Set";
        // INFO is the JMX impact for an operation that returns information without changing state.
        int     returnAdaptersImpact  = MBeanOperationInfo.INFO;

        addMBeanOperation(returnAdaptersOperationName,
                          returnAdaptersParamaterNames,
                          returnAdaptersParameterTypes,
                          returnAdaptersParameterDescs,
                          returnAdaptersDescription,
                          returnAdaptersReturnType,
                          returnAdaptersImpact);

        String  returnAdapterManagementObjectNamesOperationName = "returnAllAdapterManagementObjectNames";
        String  returnAdapterManagementObjectNamesParamaterNames[] = new String[0];
        String  returnAdapterManagementObjectNamesParameterTypes[] = new String[0];
        String  returnAdapterManagementObjectNamesParameterDescs[] = new String[0];
        String  returnAdapterManagementObjectNamesDescription =
                " Returns a Set of javax.management.ObjectName references, one for each "+
                " adapter of the type specified in the type attribute of this MBean and "+
                " supported by the application. The Set will hold the ObjectName references "+
                " in no specific order. ";
        String  returnAdapterManagementObjectNamesReturnType = "java.util.Set";
        int     returnAdapterManagementObjectNamesImpact  = MBeanOperationInfo.INFO;

        addMBeanOperation(returnAdapterManagementObjectNamesOperationName,
                          returnAdapterManagementObjectNamesParamaterNames,
                          returnAdapterManagementObjectNamesParameterTypes,
                          returnAdapterManagementObjectNamesParameterDescs,
                          returnAdapterManagementObjectNamesDescription,
                          returnAdapterManagementObjectNamesReturnType,
                          returnAdapterManagementObjectNamesImpact);

        String  returnAdapterManagementObjectsOperationName = "returnAdapterManagementObjects";
        // The single Set parameter corresponds to the ids argument of
        // returnAdapterManagementObjects.
        String  returnAdapterManagementObjectsParamaterNames[] = {"names"};
        String  returnAdapterManagementObjectsParameterTypes[] = {"java.util.Set"};
        String  returnAdapterManagementObjectsParameterDescs[] = {"The names of type objects to retreive adapters for."};
        String  returnAdapterManagementObjectsDescription =
                " Returns a Set of javax.management.ObjectName references, one for each "+
                " adapter of the type specified in the type attribute of this MBean and "+
                " supported by the application. The Set will hold the ObjectName references "+
                " in the same order as the adapter names are found in the argument. This "+
                " operations throws an ItemNotFoundException if one of the names specified "+
                " in the argument is not one supported by the application. ";
        String  returnAdapterManagementObjectsReturnType = "java.util.Set";
        int     returnAdapterManagementObjectsImpact  = MBeanOperationInfo.INFO;

        addMBeanOperation(returnAdapterManagementObjectsOperationName,
                          returnAdapterManagementObjectsParamaterNames,
                          returnAdapterManagementObjectsParameterTypes,
                          returnAdapterManagementObjectsParameterDescs,
                          returnAdapterManagementObjectsDescription,
                          returnAdapterManagementObjectsReturnType,
                          returnAdapterManagementObjectsImpact);
    }

    public String getType() {
        return this.type;
    }

    public Set<String> returnAdapters() throws Exception {
        // Created lazily inside the loop, so the method returns null, not an empty set, when the
        // query matches no MBeans.
        Set<String> returnSet = null;
        String method = null;
        String errorDesc = null;
        Object [] params = null;
        String [] sig = null;
        try {
            MBeanServer server = ManagedAdaptersFactory.getApplicationMBeanServer();
            // We will use the query string to search for all adapter management beans of this type
            StringBuffer queryString = new StringBuffer();
            ManagedAdaptersFactory.appendApplicationNameString(queryString,"adapters");
            ManagedAdaptersFactory.appendTypeNameString(queryString,this.type);
            // We need to query for all adapter structure name properties of the agreed path / elements
            // Any elements with the same path that have more detailed naming information
            // are allowed
            queryString.append(",*");
            // A malformed query string throws MalformedObjectNameException here, which the catch
            // below logs, alerts and rethrows.
            ObjectName queryObjectName = new ObjectName(queryString.toString());
            // we leave the Object we use to drive the filtering null as no
            // capabilities to filter in method has been added yet
            Set<ObjectName> mBeans = server.queryNames(queryObjectName, null);
            Iterator<ObjectName> iter = mBeans.iterator();
            while (iter.hasNext()) {
                if (returnSet == null) {
                    returnSet = new HashSet<String>();
                }
                ObjectName objectName = iter.next();
                // if we ever put another overloaded call on the mbean for getId, we'll need to
                // clean this up and find a better way to specify the signature.
                method = "getId";
                params = new Object[] { };
                sig = new String[] { };
                // The problem with this is that if other operations with overloaded names are
                // added to the mbean later in a change, this call will be problematic.
                String id = (String) server.invoke(objectName,method,params,sig);
                returnSet.add(id);
            }
            return returnSet;
        } catch (Exception e) {
            errorDesc = "Could not execute returnAdapters on class " + this.getClass();
            LOG.error(errorDesc, e);
            publishAlert(errorDesc, e);
            // The original exception is rethrown unchanged after the log entry and the alert, so
            // callers see the real cause.
            throw (e);
        }

    }

    /**
     * Runs the same pattern query as returnAdapters but returns the matched names directly.
     * Because queryNames returns a set even when nothing matches, the result here is empty rather
     * than null in that case.
     */
    public Set<ObjectName> returnAllAdapterManagementObjectNames() throws Exception {
        String errorDesc = null;
        try {
            MBeanServer server = ManagedAdaptersFactory.getApplicationMBeanServer();
            // We will use the query string to search for all adapter management beans in the adapter type sub tree.
            StringBuffer queryString = new StringBuffer();
            ManagedAdaptersFactory.appendApplicationNameString(queryString,"adapters");
            ManagedAdaptersFactory.appendTypeNameString(queryString,this.type);
            // We need to query for all adapter structure name properties of the agreed path / elements
            // Any elements with the same path that have more detailed naming information
            // are allowed
            queryString.append(",*");
            ObjectName queryObjectName = new ObjectName(queryString.toString());
            // we leave the Object we use to drive the filtering null as no
            // capabilities to filter in method has been added yet
            return server.queryNames(queryObjectName, null);
        } catch (Exception e) {
            errorDesc = "Could not execute returnAllAdapterManagementObjectNames on class " + this.getClass();
            LOG.error(errorDesc, e);
            publishAlert(errorDesc, e);
            throw (e);
        }
    }

    /**
     * Resolves each id to adapter ObjectNames by querying the name built by
     * getAdaptorObjectName(id, type) and merges the results. An id that matches nothing adds
     * nothing and does not fail.
     */
    public Set<ObjectName> returnAdapterManagementObjects(Set<String> ids) throws InstanceNotFoundException {
        // A LinkedHashSet keeps names in the order the ids are visited and drops duplicates. The
        // order follows the caller's Set iteration, so a HashSet argument gives hash order. An
        // empty ids set leaves this null, and null is returned.
        LinkedHashSet<ObjectName> returnSet = null;
        String queryString;
        ObjectName queryObjectName;
        Set<ObjectName> queryResults;
        String errorDesc = null;
        try {
            MBeanServer server = ManagedAdaptersFactory.getApplicationMBeanServer();
                // for each id in the Set, we need to get the adapter object names;
                // a LinkedHashSet keeps them in the order of appearance
                // in the argument we were passed
                Iterator<String> iter = ids.iterator();
                while (iter.hasNext()) {
                    String id = iter.next();
                    if (returnSet == null) {
                        returnSet = new LinkedHashSet<ObjectName>();
                    }
                    queryString = ManagedAdaptersFactory.getAdaptorObjectName(id, type);
                    queryObjectName = new ObjectName(queryString);
                    // A single id may yield zero or several names, depending on whether the built
                    // name is a pattern.
                    queryResults = server.queryNames(queryObjectName,null);
                    returnSet.addAll(queryResults);
                }
            return returnSet;
        } catch (Exception e) {
            errorDesc = "Could not execute returnAdapterManagementObjects on " + this.getClass();
            LOG.error(errorDesc, e);
            publishAlert(errorDesc, e);
            // Every failure, including a NullPointerException from a null ids set, surfaces as
            // InstanceNotFoundException. Its message is only errorDesc, so the original cause is
            // visible only in the log and the alert.
            throw (new InstanceNotFoundException(errorDesc));
        }
    }


    /**
     * Builds an alert titled "MBean error in: " plus the type, for example "MBean error in: pub".
     * The body holds the description, three line separators, and a banner block with the exception
     * message and the full stack trace.
     */
    private void publishAlert(String errorDescription, Exception e) {
        final String NL = System.getProperty("line.separator");
        StringBuffer message = new StringBuffer();
        StringWriter out = new StringWriter();
        PrintWriter pr = new PrintWriter(out);
        // The stack trace is captured into a String through the StringWriter so it can be embedded
        // in the alert text.
        e.printStackTrace(pr);
        message.append(errorDescription);
        message.append(NL);
        message.append(NL);
        message.append(NL);
        message.append("=============Root Cause Begin====================");
        message.append(NL);
        // A null exception message is appended as the text "null".
        message.append("Error Message : ").append(e.getMessage()).append(NL).
          append("Error StackTrace : ").append(out.toString());
        message.append(NL);
        message.append("=============Root Cause End====================");
        Alert alert = new Alert("MBean error in: " + this.getType(),
          message.toString());
        AlertPublisher alertPublisher = AlertPublisherFactory.getAlertPublisher();
        alertPublisher.publish(alert);
    }
}
