/*
 * Interface for a connection to an MBeanServer: creating and unregistering beans, querying names
 * and instances, reading and writing attributes, invoking operations, and adding or removing
 * notification listeners. Each method points with @see to its javax.management.MBeanServer
 * counterpart, and every method declares IOException, so an implementation can carry these calls
 * over a remote link as well as to a local server. Callers get an instance from
 * MBeanServerAbstractFactory.getMBeanServerConnection, either the default one or one chosen by a
 * connection type. The query methods return typed sets of ObjectInstance and ObjectName.
 */
package com.norvivan.rib.monitor.engine;

import java.io.IOException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
*
* The MBeanServerConnection interface represents a connection to a MBeanServer
*
*/

public interface MBeanServerConnection {

    /**
     * Interface fields are implicitly public static final, so every implementing class inherits
     * this constant; a field with the same name in an implementing class hides it.
     */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/MBeanServerConnection.java,v 1.4 2007/12/16 08:31:13 bjones Exp $";

    /**
    * @see javax.management.MBeanServer#createMBean(String, ObjectName)
    */
    public ObjectInstance createMBean(String className, ObjectName name)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
            NotCompliantMBeanException, IOException;
    /**
     * @see javax.management.MBeanServer#createMBean(String, ObjectName, ObjectName)
     */

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
	    throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
	    NotCompliantMBeanException, InstanceNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#createMBean(String, ObjectName, Object[], String[])
     */

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
                   NotCompliantMBeanException, IOException;

    /**
     * @see javax.management.MBeanServer#createMBean(String, ObjectName, ObjectName, Object[], String[])
     */

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName,
	    Object[] params, String[] signature)
	    throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
                   MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#unregisterMBean(ObjectName)
     */

    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException,
                                                               MBeanRegistrationException, IOException;

    /**
     * @see javax.management.MBeanServer#getObjectInstance(ObjectName)
     */

    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#queryMBeans(ObjectName, QueryExp)
     */

    public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) throws IOException;
    /**
     * @see javax.management.MBeanServer#queryNames(ObjectName, QueryExp)
     */

    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws IOException;

    /**
     * @see javax.management.MBeanServer#isRegistered(ObjectName)
     */

    public boolean isRegistered(ObjectName name) throws IOException;

    /**
     * @see javax.management.MBeanServer#getMBeanCount()
     */

    public Integer getMBeanCount() throws IOException;

    /**
     * @see javax.management.MBeanServer#getAttribute(ObjectName, String)
     */

    public Object getAttribute(ObjectName name, String attribute) throws MBeanException,
                                                                                 AttributeNotFoundException,
                                                                                 InstanceNotFoundException,
                                                                                 ReflectionException,
                                                                                 IOException;

    /**
     * @see javax.management.MBeanServer#getAttributes(ObjectName, String[])
     */

    public AttributeList getAttributes(ObjectName name, String[] attributes)
            throws InstanceNotFoundException, ReflectionException, IOException;

    /**
     * @see javax.management.MBeanServer#setAttribute(ObjectName, Attribute)
     */

    public void setAttribute(ObjectName name, Attribute attribute)
            throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException,
                   MBeanException, ReflectionException, IOException;

    /**
     * @see javax.management.MBeanServer#setAttributes(ObjectName, AttributeList)
     */

    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
            throws InstanceNotFoundException, ReflectionException, IOException;

    /**
     * @see javax.management.MBeanServer#invoke(ObjectName, String, Object[], String[])
     */

    public Object invoke(ObjectName name,
                                  String   operationName,
                                  Object[] params,
                                  String[] signature)
            throws InstanceNotFoundException,
                   MBeanException,
                   ReflectionException,
                   IOException;

    /**
     * @see javax.management.MBeanServer#getDefaultDomain()
     */


    public String getDefaultDomain() throws IOException;
    /**
     * @see javax.management.MBeanServer#getDomains()
     */


    public String[] getDomains() throws IOException;

    /**
     * @see javax.management.MBeanServer#addNotificationListener(ObjectName, NotificationListener, NotificationFilter, Object)
     */

    public void addNotificationListener(ObjectName name,
                                        NotificationListener listener,
                                        NotificationFilter filter,
                                        Object handback)
            throws InstanceNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#addNotificationListener(ObjectName, ObjectName, NotificationFilter, Object)
     */

    public void addNotificationListener(ObjectName name,
                                        ObjectName listener,
                                        NotificationFilter filter,
                                        Object handback)
            throws InstanceNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#removeNotificationListener(ObjectName, ObjectName)
     */

    public void removeNotificationListener(ObjectName name, ObjectName listener)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#removeNotificationListener(ObjectName,ObjectName,NotificationFilter,Object)
     */

    public void removeNotificationListener(ObjectName name,
                                           ObjectName listener,
                                           NotificationFilter filter,
                                           Object handback)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#removeNotificationListener(ObjectName,NotificationListener)
     */

    public void removeNotificationListener(
                                           ObjectName name,
					   NotificationListener listener)
	    throws InstanceNotFoundException, ListenerNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#removeNotificationListener(ObjectName,NotificationListener,NotificationFilter,Object)
     */

    public void removeNotificationListener(
                                           ObjectName name,
					   NotificationListener listener,
					   NotificationFilter filter,
					   Object handback)
	    throws InstanceNotFoundException, ListenerNotFoundException, IOException;

    /**
     * @see javax.management.MBeanServer#getMBeanInfo(ObjectName)
     */

    public MBeanInfo getMBeanInfo(ObjectName name)
            throws InstanceNotFoundException, IntrospectionException, ReflectionException, IOException;

    /**
     * @see javax.management.MBeanServer#isInstanceOf(ObjectName, String)
     */

    public boolean isInstanceOf(ObjectName name, String className)
            throws InstanceNotFoundException, IOException;


}
