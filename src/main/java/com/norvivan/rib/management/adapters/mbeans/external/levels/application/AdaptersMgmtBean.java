package com.norvivan.rib.management.adapters.mbeans.external.levels.application;

import com.norvivan.rib.alert.Alert;
import com.norvivan.rib.alert.AlertPublisher;
import com.norvivan.rib.alert.AlertPublisherFactory;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.monitor.mbeans.DynamicMBeanBase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;

/**
 * Managed bean at the application level for doing managment calls to all adapters at once. It's
 * default name to deploy is defined in the ADAPTER_MANAGER_APPLICATION_MBEAN_NAME_PROPERTY
 * variable.
 */
public class AdaptersMgmtBean extends DynamicMBeanBase
{
  //Warning do not alter the version string format!!
  private static final long serialVersionUID = 1L;
  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/application/AdaptersMgmtBean.java,v 1.7 2008/02/29 18:05:40 builduser Exp $";
  /**
   * This key property is the default name under which this bean is deployed.
   */
  public static final String ADAPTER_MANAGER_APPLICATION_MBEAN_NAME_PROPERTY = "level=application";

  /**
   * Constructor that defines the metadata for proper JMX mangment.
   */
  public AdaptersMgmtBean()
    {
    //Add the version string to the log file
    LOG.debug(VERSION_STR);

    //The name of our operation
    String operationName = "returnTypes";

    //The names of the operations paramaters
    String[] paramaterNames = new String[0];

    //The types of the operations paramaters
    String[] parameterTypes = new String[0];

    //The descriptions of the operations paramaters
    String[] parameterDescs = new String[0];

    //The description of our operation
    String description =
      "Returns a Set of java.lang.String objects, one "
      + "for each adapter type supported by the application. The Set will hold the types in"
      + " alphabetical order. ";

    //The return type of our operation
    String returnType = "java.util.Set";

    //The impact of our operation: UNKNOWN| INFO | ACTION | ACTION_INFO | MYSTERIOUS
    int impact = MBeanOperationInfo.INFO;

    //Setup the meta information using the defined data items
    addMBeanOperation(operationName,
                      paramaterNames,
                      parameterTypes,
                      parameterDescs,
                      description,
                      returnType,
                      impact);

    //The name of our operation
    operationName = "returnAllTypeManagementObjects";

    //The names of the operations paramaters
    paramaterNames = new String[0];

    //The types of the operations paramaters
    parameterTypes = new String[0];

    //The descriptions of the operations paramaters
    parameterDescs = new String[0];

    //The description of our operation
    description =
      "Returns a Set of javax.management.ObjectName references, one "
      + "for each adapter type supported by the application. The Set will hold the ObjectName"
      + " references in not specific order. ";

    //The return type of our operation
    returnType = "java.util.Set";

    //The impact of our operation: UNKNOWN| INFO | ACTION | ACTION_INFO | MYSTERIOUS
    impact = MBeanOperationInfo.INFO;

    //Setup the meta information using the defined data items
    addMBeanOperation(operationName,
                      paramaterNames,
                      parameterTypes,
                      parameterDescs,
                      description,
                      returnType,
                      impact);

    //The name of our operation
    operationName = "returnTypeManagementObjects";

    //The names of the operations paramaters
    paramaterNames = new String[] {"types"};

    //The types of the operations paramaters
    parameterTypes = new String[] {"java.util.Set"};

    //The descriptions of the operations paramaters
    parameterDescs = new String[] {"The types to retreive management objects for."};

    //The description of our operation
    description = "Returns a Set of javax.management.ObjectName references, one "
                  + "for each adapter type passed in the argument. The Set will hold the ObjectName "
                  + "references in the same order as the types are found in the argument.";

    //The return type of our operation
    returnType = "java.util.Set";

    //The impact of our operation: UNKNOWN| INFO | ACTION | ACTION_INFO | MYSTERIOUS
    impact = MBeanOperationInfo.INFO;

    //Setup the meta information using the defined data items
    addMBeanOperation(operationName,
                      paramaterNames,
                      parameterTypes,
                      parameterDescs,
                      description,
                      returnType,
                      impact);

    //The name of our operation
    operationName = "startAll";

    //The names of the operations paramaters
    paramaterNames = new String[0];

    //The types of the operations paramaters
    parameterTypes = new String[0];

    //The descriptions of the operations paramaters
    parameterDescs = new String[0];

    //The description of our operation
    description = "Starts all adapters in the application that has defined an initial state "
                  + "of \"running\" in the " + getAppName()
                  + "-adapters.xml file. This operations will return a String with a list of all the "
                  + "adapters and their state after invoking the start() operation.";

    //The return type of our operation
    returnType = "java.lang.String";

    //The impact of our operation: UNKNOWN| INFO | ACTION | ACTION_INFO | MYSTERIOUS
    impact = MBeanOperationInfo.ACTION;

    //Setup the meta information using the defined data items
    addMBeanOperation(operationName,
                      paramaterNames,
                      parameterTypes,
                      parameterDescs,
                      description,
                      returnType,
                      impact);

    //The name of our operation
    operationName = "startAllForced";

    //The names of the operations paramaters
    paramaterNames = new String[0];

    //The types of the operations paramaters
    parameterTypes = new String[0];

    //The descriptions of the operations paramaters
    parameterDescs = new String[0];

    //The description of our operation
    description = "Starts all adapters in the application regardless of their initial state "
                  + "defined in the " + getAppName()
                  + "-adapters.xml file. This operations will return a String with a list of all "
                  + "the adapters and their state after invoking the start() operation.";

    //The return type of our operation
    returnType = "java.lang.String";

    //The impact of our operation: UNKNOWN| INFO | ACTION | ACTION_INFO | MYSTERIOUS
    impact = MBeanOperationInfo.ACTION;

    //Setup the meta information using the defined data items
    addMBeanOperation(operationName,
                      paramaterNames,
                      parameterTypes,
                      parameterDescs,
                      description,
                      returnType,
                      impact);

    //The name of our operation
    operationName = "stopAll";

    //The names of the operations paramaters
    paramaterNames = new String[0];

    //The types of the operations paramaters
    parameterTypes = new String[0];

    //The descriptions of the operations paramaters
    parameterDescs = new String[0];

    //The description of our operation
    description = "Stops all adapters in the application regardless of their initial state "
                  + "defined in the " + getAppName()
                  + "-adapters.xml file. This operations will return a String with a list of all "
                  + "the adapters and their state after invoking the stop() operation.";

    //The return type of our operation
    returnType = "java.lang.String";

    //The impact of our operation: UNKNOWN| INFO | ACTION | ACTION_INFO | MYSTERIOUS
    impact = MBeanOperationInfo.ACTION;

    //Setup the meta information using the defined data items
    addMBeanOperation(operationName,
                      paramaterNames,
                      parameterTypes,
                      parameterDescs,
                      description,
                      returnType,
                      impact);

    //The name of our operation
    operationName = "returnStatusForAll";

    //The names of the operations paramaters
    paramaterNames = new String[0];

    //The types of the operations paramaters
    parameterTypes = new String[0];

    //The descriptions of the operations paramaters
    parameterDescs = new String[0];

    //The description of our operation
    description = "Queries the runtime state of all adapters in the application. This operations "
                  + "will return a String with a list of all the adapters and their runtime state.";

    //The return type of our operation
    returnType = "java.lang.String";

    //The impact of our operation: UNKNOWN| INFO | ACTION | ACTION_INFO | MYSTERIOUS
    impact = MBeanOperationInfo.INFO;

    //Setup the meta information using the defined data items
    addMBeanOperation(operationName,
                      paramaterNames,
                      parameterTypes,
                      parameterDescs,
                      description,
                      returnType,
                      impact);
    }

  /**
   * Method for returning a Set object with String objects containing each specific installed
   * ajapter type.
   * @return Set of String objects, or null if no adapter types are found.
   * @throws Exception if querying or invoking the adapter type mbeans fails.
   */
  public Set<Object> returnTypes() throws Exception
    {
    // The set stays null until the first bean is found. Callers get null, not an empty set, when
    // no type beans are registered.
    Set<Object> returnSet = null;
    try
      {
      // Get reference to our MBeanServer from our factory
      MBeanServer mbeanServer = ManagedAdaptersFactory.getApplicationMBeanServer();

      StringBuffer queryString = new StringBuffer();
      ManagedAdaptersFactory.appendApplicationNameString(queryString, "types");
      // The trailing ",*" turns the name into a pattern that matches every bean carrying these
      // keys plus any others. Without it, queryNames would match only a bean with exactly these
      // keys.
      queryString.append(",*");

      ObjectName typeObjectNames = new ObjectName(queryString.toString());

      Set<?> objectNames = mbeanServer.queryNames(typeObjectNames, null);
      Iterator<?> iter = objectNames.iterator();

      // Iterate over all of the matching root types
      while (iter.hasNext())
        {
        if (returnSet == null)
          {
          // A HashSet collapses type beans that report the same type into one entry, and it keeps
          // no order.
          returnSet = new HashSet<Object>();
          }

        ObjectName typeObjectName = (ObjectName)iter.next();

        String operation = "getType";
        Object[] paramsForType = new Object[0];
        String[] sigForType = new String[0];
        // Each bean's getType result is added as returned, with no cast, so the set holds whatever
        // objects those beans return.
        returnSet.add(mbeanServer.invoke(typeObjectName, operation, paramsForType, sigForType));
        }
      }
    catch (Exception e)
      {
      String errorDescription = "Could not execute returnTypes on " + getClass();
      LOG.error(errorDescription, e);
      publishAlert(errorDescription, e);
      // The original exception is rethrown only after logging and alerting. If publishAlert itself
      // throws, that exception escapes instead.
      throw e;
      }
    return returnSet;
    }

  /**
   * Retreives all the installed adapter type mbeans and returns them in a Set
   * @return Set of javax.management.ObjectNames
   * @throws Exception if querying the adapter type mbeans fails.
   */
  public Set<?> returnAllTypeManagementObjects() throws Exception
    {
    Set<?> returnSet = null;

    try
      {
      // Get reference to our MBeanServer from our factory
      MBeanServer mbeanServer = ManagedAdaptersFactory.getApplicationMBeanServer();

      StringBuffer queryString = new StringBuffer();
      ManagedAdaptersFactory.appendApplicationNameString(queryString, "types");
      queryString.append(",*");

      ObjectName queryObjectName = new ObjectName(queryString.toString());

      // The server's result set is returned directly. When nothing matches it is empty, not null,
      // unlike returnTypes.
      returnSet = mbeanServer.queryNames(queryObjectName, null);
      }
    catch (Exception e)
      {
      String errorDescription =
        "Could not execute returnAllTypeManagementObjects on " + getClass();
      LOG.error(errorDescription, e);
      publishAlert(errorDescription, e);
      throw e;
      }
    return returnSet;
    }

  /**
   * Retreives a Set object containing the managment objects for the specific types passed in
   * @param types Set object containing String objects definging specific adapter types to search
   *     for.
   * @return Set of javax.management.ObjectNames, or null if types is empty.
   * @throws InstanceNotFoundException if querying the adapter type mbeans fails for any reason.
   */
  public Set<?> returnTypeManagementObjects(Set<?> types) throws InstanceNotFoundException
    {
    // The set stays null when types is empty. A LinkedHashSet keeps names in the order of the
    // types argument and drops repeats.
    LinkedHashSet<Object> returnSet = null;

    try
      {
      // Get reference to our MBeanServer from our factory
      MBeanServer mbeanServer = ManagedAdaptersFactory.getApplicationMBeanServer();

      // A null types set throws NullPointerException here. It is caught below and surfaces as
      // InstanceNotFoundException.
      Iterator<?> iter = types.iterator();
      while (iter.hasNext())
        {
        // Every element must be a String. Any other element causes ClassCastException, which is
        // also reported as InstanceNotFoundException.
        String type = (String)iter.next();
        if (returnSet == null)
          {
          returnSet = new LinkedHashSet<Object>();
          }

        StringBuffer queryString = new StringBuffer();
        ManagedAdaptersFactory.appendApplicationNameString(queryString, "types");
        // The type is inserted unquoted. A type containing ',', '=' or ':' yields a malformed
        // name, and that is reported as InstanceNotFoundException too.
        queryString.append(",type=" + type);

        ObjectName queryObjectName = new ObjectName(queryString.toString());
        // A type with no registered bean adds nothing. The call does not fail, so the result can
        // be smaller than the types argument.
        returnSet.addAll(mbeanServer.queryNames(queryObjectName, null));
        }
      }
    catch (Exception e)
      {
      String errorDescription = "Could not execute returnTypeManagementObjects on " + getClass();
      LOG.error(errorDescription, e);
      publishAlert(errorDescription, e);
      // Every failure is converted to InstanceNotFoundException carrying only the description. The
      // original exception is kept only in the log and the alert.
      throw new InstanceNotFoundException(errorDescription);
      }
    return returnSet;
    }

  /**
   * Internal method for invoking a specific operation on all adapters that is passed as an
   * argument.
   * @param operationName the operation to invoke on every adapter type mbean except req_pub
   * @return string result
   */
  private String callInvokeOnAdapters(String operationName)
    {
    // The result is always wrapped in <application> ... </application>. With no matching beans it
    // is just the empty root element.
    StringBuffer returnString = new StringBuffer();
    //add the root elements
    returnString.append("<application>");
    try
      {
      // Get reference to our MBeanServer from our factory
      MBeanServer mbeanServer = ManagedAdaptersFactory.getApplicationMBeanServer();

      StringBuffer queryString = new StringBuffer();
      ManagedAdaptersFactory.appendApplicationNameString(queryString, "types");
      queryString.append(",*");

      ObjectName queryObjectName = new ObjectName(queryString.toString());

      // Type beans whose "type" attribute matches "req_pub" are filtered out on the server side,
      // so the bulk start, stop and status operations never reach them. Query.attr reads an MBean
      // attribute, not an ObjectName key property.
      QueryExp queryExp =
        Query.not(Query.match(Query.attr("type"), Query.value("req_pub")));

      //the set of ObjectNames of the beans
      Set<?> typeBeanNames = mbeanServer.queryNames(queryObjectName, queryExp);

      //go through all
      Iterator<?> i = typeBeanNames.iterator();
      // Each bean's result is appended in the server's iteration order, so the order of adapters
      // in the result is not fixed.
      while (i.hasNext())
        {
        ObjectName objectName = (ObjectName)i.next();

        Object[] params = new Object[0];
        String[] sig = new String[0];
        // The invoked operation must return a String. Any other result raises ClassCastException,
        // which ends the loop like any other failure.
        returnString.append((String)mbeanServer.invoke(objectName, operationName, params, sig));
        }
      }
    catch (Exception e)
      {
      // Failures are logged but not rethrown and no alert is published. The caller still gets a
      // well-formed string holding the results collected before the failure.
      LOG.error("Could not call invoke at the application level: ", e);
      }
    finally
      {
      //end of root tree in xml
      returnString.append("</application>");
      }
    return returnString.toString();
    }

  /**
   * The same operation name is invoked on every type bean, so each type bean must expose startAll.
   * The same rule holds for the three methods below.
   */
  public String startAll()
    {
    return callInvokeOnAdapters("startAll");
    }

  public String startAllForced()
    {
    return callInvokeOnAdapters("startAllForced");
    }

  public String stopAll()
    {
    return callInvokeOnAdapters("stopAll");
    }

  public String returnStatusForAll()
    {
    return callInvokeOnAdapters("returnStatusForAll");
    }

  private void publishAlert(String errorDescription, Exception e)
    {
    // The platform line separator is used so the alert text breaks lines the same way as the stack
    // trace from printStackTrace.
    String NL = System.getProperty("line.separator");

    StringBuffer message = new StringBuffer();
    StringWriter out = new StringWriter();
    // The full stack trace is captured as text so it can be embedded in the alert body.
    e.printStackTrace(new PrintWriter(out));

    message.append(errorDescription);
    message.append(NL);
    // Three separators leave blank lines between the description and the root-cause block.
    message.append(NL);
    message.append(NL);
    message.append("=============Root Cause Begin====================");
    message.append(NL);
    // getMessage may be null. StringBuffer.append then writes the text "null".
    message.append("Error Message : ").append(e.getMessage()).append(NL).append("Error StackTrace : ").append(out.toString());
    message.append(NL);
    message.append("=============Root Cause End====================");

    // The alert title carries the concrete class, so alerts from subclasses can be told apart.
    Alert alert = new Alert("MBean error in: " + getClass(), message.toString());
    AlertPublisher alertPublisher = AlertPublisherFactory.getAlertPublisher();
    alertPublisher.publish(alert);
    }
  }
